/*
 * Checks MainActivity's camera controls. These are flash cycling with its label and icon,
 * switching between the front and back cameras, and capturing a photo into the edit screen. A
 * second test covers the camera being stopped by a pause and resume. Each test runs between
 * Host.phone() and Host.stop(). assertColor is also used by the other test classes to check a
 * bitmap's centre pixel.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.welvotro.jacket.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Checks only the centre pixel, with red, green and blue each allowed to differ by less than
     * 8; alpha is ignored. For example, 0xFFFF0000 against 0xFFF80404 passes with differences 7, 4
     * and 4. The actual pixel in hex is the failure message.
     */
    static void assertColor(int expected, Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected)) < 8
                && Math.abs(Color.green(p) - Color.green(expected)) < 8 && Math.abs(Color.blue(p) - Color.blue(expected)) < 8);
    }

    @Test
    public void takePhoto() throws Exception {
        MainActivity main = Host.launchToMain();
        TextView label = main.findViewById(R.id.textview_flashlight);
        ImageView icon = main.findViewById(R.id.imageview_flashlight);
        // Index 0 is the state right after launch and each later index follows one more click, so
        // three clicks walk OFF, AUTO, ON and back to OFF.
        Flash[] modes = {Flash.OFF, Flash.AUTO, Flash.ON, Flash.OFF};
        int[] labels = {R.string.flash_off, R.string.flash_auto, R.string.flash_on, R.string.flash_off};
        int[] icons = {R.drawable.ic_flash_off, R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off};
        for (int i = 0; i < 4; i++) {
            if (i > 0) main.findViewById(R.id.relativelayout_flashlight).performClick();
            assertEquals(modes[i], MainActivity.cameraView.getFlash());
            assertEquals(main.getString(labels[i]), label.getText().toString());
            // Compared by constant state, since two drawables loaded from the same resource share
            // it even when they are separate instances.
            assertSame(main.getDrawable(icons[i]).getConstantState(), icon.getDrawable().getConstantState());
        }
        View turn = main.findViewById(R.id.imageview_change_camera);
        turn.performClick();
        assertEquals(Facing.FRONT, MainActivity.cameraView.getFacing());
        turn.performClick();
        assertEquals(Facing.BACK, MainActivity.cameraView.getFacing());
        // The third click leaves the front camera active, so the capture must carry
        // CameraView.FRONT_COLOR.
        turn.performClick();

        Bitmap photo = Host.capture(main);
        assertColor(CameraView.FRONT_COLOR, photo);
        // After a capture the live preview is gone and the edit controls are shown.
        assertEquals(View.GONE, MainActivity.cameraView.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_edit).getVisibility());
    }

    /** Back from another screen the camera is stopped: the first tap starts it, the next takes the photo. */
    @Test
    public void captureStartsAStoppedCamera() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.launch()).setup().pause().resume().get();
        main.findViewById(R.id.imageview_capturephoto).performClick();
        Host.idleUntil("the camera", () -> MainActivity.cameraView.isStarted());
        // A null background proves the first tap only started the camera. The next capture must
        // use the back camera's colour, the facing after launch.
        assertNull(Host.background());
        assertColor(CameraView.BACK_COLOR, Host.capture(main));
    }
}
