/*
 * StickerView calls onDown on a press of the icon, onMove for each move and onUp on release, but
 * none of them on cancel.
 */
package com.welvotro.jacket.stickerview;

import android.view.MotionEvent;

/**
 * What a StickerIcon does while it is pressed.
 */
public interface StickerTouchListener {
    void onDown(StickerView stickerView, MotionEvent event);

    void onMove(StickerView stickerView, MotionEvent event);

    void onUp(StickerView stickerView, MotionEvent event);
}
