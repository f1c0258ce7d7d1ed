/*
 * Receives either the Uri of the saved image or the throwable on failure.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/** Replacement of the crop view library's save callback: told where the cropped JPEG went. */
public interface SaveCallback {
    void onSuccess(Uri uri);

    void onError(Throwable e);
}
