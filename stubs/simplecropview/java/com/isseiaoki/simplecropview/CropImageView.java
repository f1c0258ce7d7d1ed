package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.OutputStream;

/**
 * Replacement of the crop view library's CropImageView: an ImageView that shows its image fit
 * centre under a free crop frame, at first the whole image. Dragging a corner moves that corner,
 * dragging inside moves the frame; the frame stays within the image. rotateImage turns the image
 * itself; startCrop cuts it to the frame in image pixels, posts the bitmap to the CropCallback,
 * then writes it as a JPEG to the save Uri. There is no animation and only the free crop mode.
 */
public class CropImageView extends ImageView {
    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW }

    public enum CropMode { FREE }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final int NONE = -1, MOVE = 4; // drag targets; corners are 0..3

    // No initialisers: the super constructor may already set them through setImageDrawable.
    private Bitmap bitmap;
    private RectF frame; // in image pixels

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private ShowMode handleMode = ShowMode.SHOW_ALWAYS, guideMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE, drag = NONE;
    private boolean cropEnabled = true, touching;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setHandleShowMode(ShowMode mode) {
        handleMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setAnimationDuration(int durationMillis) {
    }

    public void setCropMode(CropMode mode) {
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        frame = bitmap == null ? null : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Turns the image itself and resets the frame to the whole image. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap cropped = bitmap == null ? null : Bitmap.createBitmap(bitmap, Math.round(frame.left),
                Math.round(frame.top), Math.max(1, Math.round(frame.right) - Math.round(frame.left)),
                Math.max(1, Math.round(frame.bottom) - Math.round(frame.top)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cropped == null) {
                    cropCallback.onError(new IllegalStateException("No image to crop"));
                    return;
                }
                cropCallback.onSuccess(cropped);
                try {
                    if (saveUri.toString().isEmpty()) throw new IllegalArgumentException("No save Uri");
                    OutputStream out = getContext().getContentResolver().openOutputStream(saveUri);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    saveCallback.onSuccess(saveUri);
                } catch (Exception e) {
                    saveCallback.onError(e);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!cropEnabled || bitmap == null) return super.onTouchEvent(e);
        Matrix m = toView();
        float r = 24 * density / m.mapRadius(1); // touch radius of a corner, in image pixels
        m.invert(m);
        float[] p = {e.getX(), e.getY()};
        m.mapPoints(p);
        float dx = p[0] - lastX, dy = p[1] - lastY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = frame.contains(p[0], p[1]) ? MOVE : NONE;
                for (int i = 3; i >= 0; i--) {
                    if (Math.hypot(p[0] - (i % 2 == 0 ? frame.left : frame.right),
                            p[1] - (i < 2 ? frame.top : frame.bottom)) <= r) drag = i;
                }
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(r, Math.min(w, h));
                if (drag == MOVE) {
                    frame.offset(clamp(dx, -frame.left, w - frame.right), clamp(dy, -frame.top, h - frame.bottom));
                } else if (drag != NONE) {
                    if (drag % 2 == 0) frame.left = clamp(frame.left + dx, 0, frame.right - min);
                    else frame.right = clamp(frame.right + dx, frame.left + min, w);
                    if (drag < 2) frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
                    else frame.bottom = clamp(frame.bottom + dy, frame.top + min, h);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                touching = false;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled || frame == null) return;
        Matrix m = toView();
        RectF f = new RectF(frame), img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(f);
        m.mapRect(img);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(img.left, img.top, img.right, f.top, paint);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, paint);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, paint);
        paint.setColor(frameColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        if (shows(guideMode)) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        paint.setStrokeWidth(2 * density);
        canvas.drawRect(f, paint);
        paint.setStyle(Paint.Style.FILL);
        if (shows(handleMode)) {
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(i % 2 == 0 ? f.left : f.right, i < 2 ? f.top : f.bottom, 7 * density, paint);
            }
        }
    }

    private boolean shows(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || mode == ShowMode.SHOW_ON_TOUCH && touching;
    }

    /** Image pixels to view pixels, as FIT_CENTER draws the image. */
    private Matrix toView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(getPaddingLeft(),
                getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
        return m;
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) return null;
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return null;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Rect bounds = d.copyBounds();
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        d.setBounds(bounds);
        return b;
    }
}
