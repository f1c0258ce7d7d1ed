package com.otaliastudios.cameraview;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera library's CameraView (1.x API): there is no camera device. While
 * started the preview is a plain fill, one colour for each facing; capturePicture encodes such a
 * frame of the view's size (640x480 before layout) as a JPEG and posts it to every listener.
 * The lifecycle owner is accepted but not observed: start, stop and destroy are the caller's.
 */
public class CameraView extends FrameLayout {
    public static final int BACK_COLOR = 0xFF4A7A9C, FRONT_COLOR = 0xFFB07850;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Ignored here, whereas the library's CameraView observes the owner and starts, stops and
     * destroys itself with it.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    public void setSessionType(SessionType sessionType) {
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
        invalidate();
    }

    public Facing getFacing() {
        return facing;
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public boolean isStarted() {
        return started;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns without a picture unless start() was called, and the JPEG is a plain fill of the
     * facing's colour rather than a camera frame.
     */
    public void capturePicture() {
        if (!started) return;
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 640,
                getHeight() > 0 ? getHeight() : 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] jpeg = out.toByteArray();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(jpeg);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) canvas.drawColor(color());
    }

    private int color() {
        return facing == Facing.FRONT ? FRONT_COLOR : BACK_COLOR;
    }
}
