/*
 * Receives either the cropped bitmap on success or the throwable on failure.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Replacement of the crop view library's crop callback: gets the cropped bitmap. */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
