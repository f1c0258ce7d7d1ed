/*
 * Tests picking a frame in CostumeActivity. open taps the frame button on MainActivity, builds the
 * started activity and idles. The grid must list four frames, and a tap must add the chosen one to
 * MainActivity.stickerView and close the screen. A second opening closed by Exit must add nothing.
 * The count is checked across screens through MainActivity's static stickerView.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.welvotro.jacket.activity.CostumeActivity;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.utility_classes.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void framesListTapAddsFrameAndExitCloses() throws Exception {
        MainActivity main = Host.launchToMain();
        // Counted before opening, since the canvas may already hold stickers after launch.
        final int before = MainActivity.stickerView.getStickerCount();
        final CostumeActivity frames = open(main);
        final RecyclerView grid = (RecyclerView) frames.findViewById(R.id.recyclerview_costume);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Waits until all four cells exist and the last one has its image, because images arrive
        // after the adapter reports its count.
        Host.idleUntil("the frames to show", () -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(3)).getDrawable() != null);

        Host.tap(grid, 1);
        Host.idleUntil("the frame on the canvas", () -> MainActivity.stickerView.getStickerCount() == before + 1);
        assertTrue(frames.isFinishing());
        Bitmap added = ((BitmapDrawable) MainActivity.stickerView.getCurrentSticker().getDrawable()).getBitmap();
        // Entry 1 must be frame_blue.png from the frame directory, scaled to the display width
        // with its aspect ratio kept. For example, a 500x250 file on a 320-pixel-wide display
        // becomes 320x160. Filtering is off so the pixels match exactly.
        Bitmap file = BitmapFactory.decodeFile(new AppHelper(frames).getFrameDirectory() + File.separator + "frame_blue.png");
        int width = frames.getResources().getDisplayMetrics().widthPixels;
        assertTrue(Bitmap.createScaledBitmap(file, width, Math.round(width / (file.getWidth() / (float) file.getHeight())), false)
                .sameAs(added));

        CostumeActivity again = open(main);
        again.findViewById(R.id.imageview_exit).performClick();
        assertTrue(again.isFinishing());
        // Exit leaves the count at the one frame added earlier.
        assertEquals(before + 1, MainActivity.stickerView.getStickerCount());
    }

    private static CostumeActivity open(MainActivity main) {
        main.findViewById(R.id.imageview_select_frame).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        CostumeActivity frames = Robolectric.buildActivity(CostumeActivity.class, next).setup().get();
        // Runs work posted during setup before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return frames;
    }
}
