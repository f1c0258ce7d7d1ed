/*
 * Sticker that draws a Drawable through its matrix at the drawable's intrinsic size, and that size
 * also bounds hit tests and corners.
 */
package com.welvotro.jacket.stickerview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Sticker showing a drawable at its intrinsic size, through the sticker's matrix.
 */
public class DrawableSticker extends Sticker {
    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep this sticker's matrix from applying to whatever the canvas draws
        // next.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        // After release the drawable is gone, so the sticker must not be drawn or measured again.
        drawable = null;
    }
}
