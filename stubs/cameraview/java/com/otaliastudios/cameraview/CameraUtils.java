package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the camera library's CameraUtils: decodeBitmap really decodes, on a new thread,
 * scaled down to fit within maxWidth x maxHeight keeping the aspect ratio, and calls back on the
 * main thread (with null if the bytes are no image).
 */
public class CameraUtils {
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Unlike the library's version, this ignores the JPEG's EXIF orientation, so the bitmap is
     * never rotated upright.
     */
    public static void decodeBitmap(final byte[] source, final int maxWidth, final int maxHeight,
                                    final BitmapCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source, maxWidth, maxHeight);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapReady(bitmap);
                    }
                });
            }
        }).start();
    }

    static Bitmap decode(byte[] source, int maxWidth, int maxHeight) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= maxWidth && o.outHeight / (o.inSampleSize * 2) >= maxHeight) {
            o.inSampleSize *= 2;
        }
        Bitmap b = BitmapFactory.decodeByteArray(source, 0, source.length, o);
        if (b == null) return null;
        float scale = Math.min((float) maxWidth / b.getWidth(), (float) maxHeight / b.getHeight());
        if (scale >= 1) return b;
        return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
                Math.max(1, Math.round(b.getHeight() * scale)), true);
    }
}
