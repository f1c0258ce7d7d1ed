/*
 * Tests the edit screen after a capture. Touches on MainActivity.frameLayout must move, scale and
 * turn the background photo's image matrix while the frame sticker stays put. The Done button must
 * snapshot the frame and its stickers into MainActivity.compositeBitmap before opening
 * SaveAndShareActivity with it. setUp launches to MainActivity and captures, so each test starts
 * on the edit screen.
 */
package com.welvotro.jacket;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.activity.SaveAndShareActivity;
import com.welvotro.jacket.utility_classes.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The edit screen after a capture: the photo behind the frame sticker (320x320 at (0,75)). */
@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    private MainActivity main;
    private ImageView photo;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        main = Host.launchToMain();
        photo = MainActivity.backgroundImage;
        Host.capture(main);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Copies out the nine entries so they can be indexed with the Matrix.M* constants.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    /**
     * Compares packed ARGB one byte at a time: shifts of 0, 8, 16 and 24 give blue, green, red and
     * alpha, each within 12. The >>> shift stops alpha's top bit from spreading. For example,
     * 0xFFFF0000 against 0xFFF50A00 passes with differences of 10 and 10.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 12);
        }
    }

    @Test
    public void dragAndPinchMoveThePhotoBehindTheStickers() {
        View frame = MainActivity.frameLayout;
        float[] before = values(photo.getImageMatrix());
        // A 40 by 20 drag must shift the translation by exactly that much, so the photo follows
        // the finger one for one.
        Host.drag(frame, 100, 405, 140, 425);
        float[] moved = values(photo.getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 40, moved[Matrix.MTRANS_X], 0.5);
        assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.5);

        // Two fingers start 200 apart, at (260,405) and (60,405), and move to (280,430) and
        // (40,380), which are 240 by 50 apart. The photo should therefore scale by
        // hypot(240,50)/200, about 1.226, and turn by atan2(50,240), about 11.8 degrees.
        Host.touch(frame, ACTION_DOWN, 260, 405);
        // Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so the event reads as the
        // second finger going down.
        Host.touch(frame, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 260, 405, 60, 405);
        Host.touch(frame, ACTION_MOVE, 280, 430, 40, 380);
        float[] v = values(photo.getImageMatrix());
        // Scale is the length of the matrix's first column, divided by that length after the drag
        // so only the pinch counts. The angle comes from the same column.
        double scale = Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]) / Math.hypot(moved[Matrix.MSCALE_X], moved[Matrix.MSKEW_Y]);
        assertEquals(Math.hypot(240, 50) / 200, scale, 0.01);
        assertEquals(Math.toDegrees(Math.atan2(50, 240)), Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.1);
        // (160,235) is the middle of the 320x320 frame at (0,75). Its not moving shows the touches
        // reached the photo and not the sticker.
        assertEquals(160, MainActivity.stickerView.getCurrentSticker().getCenterPoint().x, 0.5);
        assertEquals(235, MainActivity.stickerView.getCurrentSticker().getCenterPoint().y, 0.5);
    }

    @Test
    public void doneSnapshotsTheFrameWithItsStickersAfterTheAd() throws Exception {
        // Waits for the interstitial to load before tapping Done, as the test name ties the next
        // screen to the ad.
        Host.idleUntil("an interstitial", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.interstitialAd.isLoaded();
            }
        });
        main.findViewById(R.id.imageview_doneediting).performClick();
        Bitmap shot = MainActivity.compositeBitmap;
        // The pixel near the frame's left edge must be red, while the centre must show the photo's
        // back-camera colour through the frame.
        assertNear(Color.RED, shot.getPixel(20, 235));
        assertNear(CameraView.BACK_COLOR, shot.getPixel(160, 235));
        // The snapshot is taken at once, but the share screen starts only after the main looper
        // runs, as this null check and the idle below show.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, next).setup().get();
        ImageView shown = share.findViewById(R.id.imageview_sharedimage);
        // The share screen must show the snapshot bitmap object itself.
        assertSame(shot, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }
}
