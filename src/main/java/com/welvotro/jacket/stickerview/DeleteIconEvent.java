/*
 * Icon action that deletes the current sticker on release, wherever the finger is by then.
 */
package com.welvotro.jacket.stickerview;

import android.view.MotionEvent;

/**
 * Removes the current sticker when the icon is released.
 */
public class DeleteIconEvent implements StickerTouchListener {

    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
        // With no current sticker, remove finds nothing and returns without notifying.
        stickerView.remove(stickerView.getCurrentSticker());
    }
}
