/*
 * Tests the crop screen, opened from the edit screen's background menu. openCrop picks the crop
 * item and checks that MainActivity asked for CropActivty with REQUEST_CODE_CROP. It then builds
 * that activity from the intent and keeps the request in open. handBack delivers the crop screen's
 * result code and intent to MainActivity as the answer to that same request, which is how the
 * tests see the photo replaced or kept. main must be set before openCrop or handBack runs.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.welvotro.jacket.activity.CropActivty;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.utility_classes.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    MainActivity main;
    /**
     * Holds the request openCrop captured, so handBack can answer it with a matching intent.
     */
    IntentForResult open;

    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private CropActivty openCrop() {
        GalleryTest.menu(main, R.id.crop);
        open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropActivty.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(Constants.REQUEST_CODE_CROP, open.requestCode);
        return Robolectric.buildActivity(CropActivty.class, open.intent).setup().get();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The event goes straight to the view rather than through the window, so x and y are in
        // the view's own coordinates. Down time and event time are the same instant.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static Bitmap image(CropImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private void handBack(CropActivty crop) {
        ShadowActivity s = shadowOf(crop);
        // Forwards whatever result the crop screen set, so it serves both Done and Exit.
        shadowOf(main).receiveResult(open.intent, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void cropRotatesAndCuts() throws Exception {
        main = Host.launchToMain();
        Bitmap photo = Host.capture(main);
        CropActivty crop = openCrop();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The crop view must show the very bitmap that was captured, not a copy.
        assertSame(photo, image(view));

        crop.findViewById(R.id.imageview_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap turned = image(view);
        // A quarter turn swaps the width and height.
        assertEquals(photo.getHeight(), turned.getWidth());
        assertEquals(photo.getWidth(), turned.getHeight());

        // Maps the image's top-left pixel through the image matrix and adds the padding to find
        // its on-screen spot, where the drag starts. scale is view pixels per image pixel.
        float[] corner = {0, 0};
        view.getImageMatrix().mapPoints(corner);
        float x = corner[0] + view.getPaddingLeft(), y = corner[1] + view.getPaddingTop(), scale = view.getImageMatrix().mapRadius(1);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Dragging the corner 40 by 30 view pixels should trim 40/scale by 30/scale image pixels;
        // at a scale of 0.5 that is 80 by 60.
        touch(view, MotionEvent.ACTION_MOVE, x + 40, y + 30);
        touch(view, MotionEvent.ACTION_UP, x + 40, y + 30);

        crop.findViewById(R.id.tv_done).performClick();
        Host.idleUntil("the crop to finish", crop::isFinishing);
        handBack(crop);
        // The result arrives as a new bitmap object, so losing identity with photo marks the
        // moment it has been applied.
        Host.idleUntil("the cropped photo", () -> Host.background() != photo);
        Bitmap cropped = Host.background();
        // A tolerance of 1 absorbs rounding of the crop rectangle to whole pixels.
        assertEquals(turned.getWidth() - 40 / scale, cropped.getWidth(), 1);
        assertEquals(turned.getHeight() - 30 / scale, cropped.getHeight(), 1);
        // Compares the crop's centre with the photo's top-left pixel, which holds only when the
        // photo is one colour.
        CameraTest.assertColor(photo.getPixel(0, 0), cropped);
    }

    /** Leaving the crop screen by Exit keeps the photo. */
    @Test
    public void exitKeepsThePhoto() throws Exception {
        main = Host.launchToMain();
        Bitmap photo = Host.capture(main);
        CropActivty crop = openCrop();
        crop.findViewById(R.id.tv_exit).performClick();
        assertTrue(crop.isFinishing());
        handBack(crop);
        shadowOf(Looper.getMainLooper()).idle();
        // Exit must leave the exact bitmap object in place.
        assertSame(photo, Host.background());
    }
}
