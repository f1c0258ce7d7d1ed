/*
 * Touch handling for a sticker view: a down event does nothing, a move is passed to the view's
 * handleTouchMove, and an up reports the current sticker as zoom-finished to the operation
 * listener, if set.
 */
package com.welvotro.jacket.stickerview;

import android.view.MotionEvent;

public class DefaultStickerTouchListener implements StickerTouchListener{

    @Override
    public void onDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onMove(StickerView stickerView, MotionEvent event) {
        stickerView.handleTouchMove(event);
    }

    @Override
    public void onUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.getOnStickerOperationListener() != null) {
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
        }
    }
}
