/*
 * Base for what a StickerView draws: a subclass gives the drawing and its size, and one shared
 * matrix maps that box onto the view for drawing, corners and hit tests.
 */
package com.welvotro.jacket.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Something drawn on a StickerView. Its matrix maps its own box (0,0)-(getWidth(),getHeight())
 * onto the view: place, scale, turn and flip.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /** Mirrors the sticker left to right about its own centre. */
    public void flip() {
        // preScale works in the sticker's own coordinates, so the mirror runs across the sticker
        // even when it is turned, and two flips cancel out.
        matrix.preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        flipped = !flipped;
    }

    private PointF map(float x, float y) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    public PointF getCenterPoint() {
        return map(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * A corner on the view: 0 top left, 1 top right, 2 bottom left, 3 bottom right, as the sticker
     * looks, so a flip leaves the corners where they were.
     */
    public PointF getCornerPoint(int corner) {
        // Example: unflipped, corner 1 maps (width, 0); once flipped it maps (0, 0), which the
        // mirror now puts at the top right.
        boolean right = ((corner & 1) == 1) != flipped;
        return map(right ? getWidth() : 0, corner >= 2 ? getHeight() : 0);
    }

    /** Whether the view point (x, y) lies on the sticker, however it is moved, scaled or turned. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and then no point counts as inside.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }

    public void release() {
    }
}
