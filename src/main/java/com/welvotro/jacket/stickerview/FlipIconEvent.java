/*
 * Icon action that mirrors the current sticker when the press on its icon ends.
 */
package com.welvotro.jacket.stickerview;

import android.view.MotionEvent;

/**
 * Mirrors the current sticker left to right when the icon is released.
 */
public class FlipIconEvent implements StickerTouchListener {

    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
        // flipCurrentSticker does nothing without a current sticker; otherwise it notifies the
        // listener.
        stickerView.flipCurrentSticker();
    }
}
