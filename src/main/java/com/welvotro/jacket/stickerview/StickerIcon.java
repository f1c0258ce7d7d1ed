/*
 * Corner handle for the current sticker. StickerView calls place with the sticker and a radius
 * before each draw or hit test, and draw and contains use the centre and radius saved there.
 */
package com.welvotro.jacket.stickerview;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn at one corner of the current sticker (0 top left, 1 top right, 2 bottom left,
 * 3 bottom right). Its event gets the touch while it is pressed.
 */
public class StickerIcon {
    private final Drawable drawable;
    private final int corner;
    /**
     * Null until setIconEvent is called; StickerView calls it on a press without a check, so it
     * must be set first.
     */
    private StickerTouchListener iconEvent;
    private float x, y, radius;

    public StickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public int getCorner() {
        return corner;
    }

    public StickerTouchListener getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerTouchListener iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Centres the icon on its corner of the sticker, radius px each way. */
    public void place(Sticker sticker, float radius) {
        PointF p = sticker.getCornerPoint(corner);
        x = p.x;
        y = p.y;
        this.radius = radius;
    }

    public void draw(Canvas canvas) {
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }

    /** Whether (px, py) is within the icon's radius of its centre. */
    public boolean contains(float px, float py) {
        // Squared distances avoid a square root; with radius 15, a point 9 across and 12 down
        // gives 81 + 144 = 225, just inside.
        return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
    }
}
