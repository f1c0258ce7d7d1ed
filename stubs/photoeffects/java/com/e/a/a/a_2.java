package com.e.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stand-in for the photo effect processor (its library is not named; the name is kept). Sixteen
 * colour-matrix effects a ... p; each returns a new bitmap of the input's size, input untouched.
 */
public class a_2 {
    /** Grayscale. */
    public Bitmap a(Context context, Bitmap bitmap) { return apply(bitmap, sat(0)); }

    /** Sepia. */
    public Bitmap b(Context context, Bitmap bitmap) { return apply(bitmap, sat(0), scale(1.07f, 0.89f, 0.7f)); }

    /** Negative. */
    public Bitmap c(Context context, Bitmap bitmap) { return apply(bitmap, linear(-1, 255)); }

    /** Brighter. */
    public Bitmap d(Context context, Bitmap bitmap) { return apply(bitmap, linear(1, 50)); }

    /** More contrast. */
    public Bitmap e(Context context, Bitmap bitmap) { return apply(bitmap, linear(1.6f, -77)); }

    /** Vivid: saturation boost. */
    public Bitmap f(Context context, Bitmap bitmap) { return apply(bitmap, sat(2.2f)); }

    /** Cool tint. */
    public Bitmap g(Context context, Bitmap bitmap) { return apply(bitmap, scale(0.8f, 0.95f, 1.3f)); }

    /** Warm tint. */
    public Bitmap h(Context context, Bitmap bitmap) { return apply(bitmap, scale(1.3f, 1.05f, 0.75f)); }

    /** Polaroid-like. */
    public Bitmap i(Context context, Bitmap bitmap) {
        return apply(bitmap, new ColorMatrix(new float[]{1.438f, -0.062f, -0.062f, 0, 0, -0.122f, 1.378f, -0.122f, 0, 0,
                -0.016f, -0.016f, 1.483f, 0, 0, 0, 0, 0, 1, 0}), linear(1, -8));
    }

    /** Darker. */
    public Bitmap j(Context context, Bitmap bitmap) { return apply(bitmap, scale(0.55f, 0.55f, 0.55f)); }

    /** Vintage: faded, warm and soft. */
    public Bitmap k(Context context, Bitmap bitmap) { return apply(bitmap, sat(0.45f), linear(0.8f, 30), scale(1.12f, 1, 0.8f)); }

    /** Hard black and white. */
    public Bitmap l(Context context, Bitmap bitmap) { return apply(bitmap, sat(0), linear(2.2f, -150)); }

    /** Green tint. */
    public Bitmap m(Context context, Bitmap bitmap) { return apply(bitmap, scale(0.7f, 1.3f, 0.8f)); }

    /** Channel swap: red, green, blue from blue, red, green. */
    public Bitmap n(Context context, Bitmap bitmap) {
        return apply(bitmap, new ColorMatrix(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    /** Faded: low contrast, lifted blacks. */
    public Bitmap o(Context context, Bitmap bitmap) { return apply(bitmap, sat(0.7f), linear(0.6f, 70)); }

    /** Purple night. */
    public Bitmap p(Context context, Bitmap bitmap) { return apply(bitmap, sat(0.6f), scale(1.15f, 0.7f, 1.4f), linear(1, -15)); }

    /** Draws the bitmap into a new one through the matrices, applied in order. */
    private static Bitmap apply(Bitmap src, ColorMatrix... steps) {
        ColorMatrix all = new ColorMatrix();
        for (ColorMatrix s : steps) all.postConcat(s);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(all));
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    private static ColorMatrix sat(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1);
        return m;
    }

    /** Each colour channel times k plus t (0..255). */
    private static ColorMatrix linear(float k, float t) {
        return new ColorMatrix(new float[]{k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0});
    }
}
