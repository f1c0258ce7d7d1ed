/*
 * Tests the edit screen's effect and broken-light lists after a capture. pick taps an entry, waits
 * for the target ImageView to get a new drawable and returns its centre pixel, which is compared
 * with the centre of a bitmap the test builds itself. The effect test checks 17 entries with
 * distinct previews and known results. The light test checks 89 overlays, the seek bar that sets
 * the overlay's alpha, and that entry 0 hides both.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welvotro.jacket.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectsAndLightTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        main = Host.launchToMain();
        Host.capture(main);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void effectEntriesShowTheirEffect() throws Exception {
        // Taken before any effect is applied, so entry 0 can be checked to bring back exactly this
        // photo.
        Bitmap photo = ((BitmapDrawable) MainActivity.backgroundImage.getDrawable()).getBitmap();
        main.findViewById(R.id.imageview_effect).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview_effect);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(17, list.getAdapter().getItemCount());
        // Previews load asynchronously, so the test waits until at least five children exist.
        Host.idleUntil("the effect previews", () -> list.getChildCount() > 4);
        // Compares each pair among the first five previews, ten comparisons in all, so no two may
        // be the same image.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 5; j++) {
                assertFalse(preview(list, i).sameAs(preview(list, j)));
            }
        }
        // Calling a_2's a, i and p directly on the original photo gives the expected pixels for
        // entries 1, 2 and 16. Entry 0, picked last, must bring back the unchanged photo.
        com.e.a.a.a_2 effects = new com.e.a.a.a_2();
        assertEquals(centre(effects.a(main, photo)), pick(list, 1, MainActivity.backgroundImage));
        assertEquals(centre(effects.i(main, photo)), pick(list, 2, MainActivity.backgroundImage));
        assertEquals(centre(effects.p(main, photo)), pick(list, 16, MainActivity.backgroundImage));
        assertEquals(centre(photo), pick(list, 0, MainActivity.backgroundImage));
    }

    @Test
    public void brokenLightEntriesShowOverlayWithSeekBar() throws Exception {
        main.findViewById(R.id.imageview_brokenlight).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview_bokenlight);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativelayout_brokenlight).getVisibility());
        assertEquals(89, list.getAdapter().getItemCount());
        ImageView overlay = MainActivity.brokenLightImage;
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.seekbar_brokenlight);

        // Entry 30 must show brokenlight_30 and not brokenlight_29, which catches a position that
        // is off by one from its resource.
        int shown = pick(list, 30, overlay);
        assertEquals(centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.brokenlight_30)), shown);
        assertNotEquals(centre(BitmapFactory.decodeResource(main.getResources(), R.drawable.brokenlight_29)), shown);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        // A tap three quarters along must move progress off 4. Alpha follows as progress / 10, so
        // progress 7 gives 0.7.
        Host.tapAt(seekBar, seekBar.getWidth() * 0.75f, seekBar.getHeight() / 2f);
        assertNotEquals(4, seekBar.getProgress());
        assertEquals(seekBar.getProgress() / 10f, overlay.getAlpha(), 0.001f);

        // Entry 0 removes the overlay and hides the seek bar with it.
        Host.tap(list, 0);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, seekBar.getVisibility());
    }

    /** Taps entry n and returns the centre pixel of the image it loads into the view. */
    private static int pick(RecyclerView list, int n, final ImageView view) throws Exception {
        // The old drawable is kept so the wait ends only on a new one; tapping the entry already
        // shown would time out.
        final Drawable old = view.getDrawable();
        Host.tap(list, n);
        Host.idleUntil("entry " + n + " to show", () -> view.getDrawable() != null && view.getDrawable() != old);
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static Bitmap preview(RecyclerView list, int child) {
        return ((BitmapDrawable) ((ImageView) list.getChildAt(child)).getDrawable()).getBitmap();
    }

    /**
     * Reads the integer middle, for example (150,100) in a 300x200 bitmap.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
