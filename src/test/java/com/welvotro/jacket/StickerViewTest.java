/*
 * Drives MainActivity's StickerView with Host's synthetic touches and checks the launch frame
 * sticker's matrix. The checks cover moving it, scaling and turning it from a corner, flipping and
 * removing it through corner taps, keeping its centre inside the view, and hit-testing after a
 * two-finger turn. setUp confirms the starting state every test assumes. scale, angle and flipped
 * read the sticker's 3x3 matrix.
 */
package com.welvotro.jacket;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.stickerview.Sticker;
import com.welvotro.jacket.stickerview.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stickers on MainActivity's canvas handled by touch: the frame put there at launch, 320x320 at (0,75). */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private MainActivity main;
    private StickerView view;
    private Sticker frame;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        main = Host.launchToMain();
        view = MainActivity.stickerView;
        frame = view.getCurrentSticker();
        assertEquals(1, view.getStickerCount());
        // The 320x320 frame at (0, 75) has its centre at (0 + 160, 75 + 160) = (160, 235).
        assertCentre(160, 235, frame);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private static void assertCentre(float x, float y, Sticker s) {
        PointF c = s.getCenterPoint();
        assertEquals(x, c.x, 0.5);
        assertEquals(y, c.y, 0.5);
    }

    private static float[] values(Sticker sticker) {
        float[] v = new float[9];
        sticker.getMatrix().getValues(v);
        return v;
    }

    private static double scale(Sticker sticker) {
        float[] v = values(sticker);
        // The length of the matrix's y column, (MSKEW_X, MSCALE_Y). For a turn of t at scale s
        // that column is (-s sin t, s cos t), so its length is s. A horizontal flip only negates
        // the x column, so it leaves this unchanged.
        return Math.hypot(v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]);
    }

    /** The turn in degrees, clockwise on screen; a flip does not change it. */
    private static double angle(Sticker sticker) {
        float[] v = values(sticker);
        // Android matrices map x' = MSCALE_X*x + MSKEW_X*y, so a clockwise turn t has MSKEW_X =
        // -sin t and MSCALE_Y = cos t. For example, at 45 degrees atan2(0.707, 0.707) gives 45.
        return Math.toDegrees(Math.atan2(-v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y]));
    }

    /** Mirrored: the matrix turns the sticker's box over. */
    private static boolean flipped(Sticker sticker) {
        float[] v = values(sticker);
        // A negative determinant means the orientation is reversed. For a plain mirror, MSCALE_X =
        // -1 and MSCALE_Y = 1 give -1.
        return v[Matrix.MSCALE_X] * v[Matrix.MSCALE_Y] - v[Matrix.MSKEW_X] * v[Matrix.MSKEW_Y] < 0;
    }

    private void tap(PointF p) {
        // Unlike Host.tapAt there is no looper pass afterwards, so taps in a row follow each other
        // at once.
        Host.drag(view, p.x, p.y, p.x, p.y);
    }

    @Test
    public void dragScaleFlipAndCloseASticker() {
        // Dragging from the centre moves the sticker by (-60, -40), to (100, 195).
        Host.drag(view, 160, 235, 100, 195);
        assertCentre(100, 195, frame);

        // After the move the box spans (-60, 35) to (260, 355), so this grabs the bottom-right
        // corner. That corner scales and turns about the centre. Its offset goes from (160, 160)
        // to (180, 225), so the scale is 288.14 / 226.27 = 1.27 and the turn is 51.34 - 45 = 6.34
        // degrees.
        Host.drag(view, 260, 355, 280, 420);
        assertCentre(100, 195, frame);
        assertEquals(Math.hypot(180, 225) / Math.hypot(160, 160), scale(frame), 0.01);
        assertEquals(Math.toDegrees(Math.atan2(225, 180)) - 45, angle(frame), 0.1);

        // Saved before the flip; after the flip the sticker's own origin must map to this point
        // while the centre stays put.
        PointF topRight = frame.getCornerPoint(1);
        tap(frame.getCornerPoint(0));
        assertTrue(flipped(frame));
        float[] origin = {0, 0};
        frame.getMatrix().mapPoints(origin);
        assertEquals(topRight.x, origin[0], 0.5);
        assertEquals(topRight.y, origin[1], 0.5);
        assertCentre(100, 195, frame);

        // Tapping corner 1 removes the sticker, leaving none selected.
        tap(frame.getCornerPoint(1));
        assertEquals(0, view.getStickerCount());
        assertNull(view.getCurrentSticker());
    }

    @Test
    public void constrainedCentreStaysInsideUnconstrainedMayLeave() throws Exception {
        // The finger would put the centre at (900, -400), but the frame's centre is held at (320,
        // 0).
        Host.drag(view, 160, 235, 900, -400);
        assertCentre(320, 0, frame);

        main.findViewById(R.id.imageview_textsticker).performClick();
        Sticker text = view.getCurrentSticker();
        assertCentre(160, 235, text);
        // The text sticker is not held back: it follows the full (740, 600) offset from (160, 235)
        // to (900, 835).
        Host.drag(view, 160, 235, 900, 835);
        assertCentre(900, 835, text);
    }

    @Test
    public void aTurnedStickerIsHitInsideItsTurnedShapeOnly() {
        // Both fingers start 60 from the centre, at x 100 and 220, and end at the centre plus or
        // minus (d, d) with d = 60/sqrt(2) = 42.43. The line between them turns 45 degrees while
        // their gap stays 120, so the scale stays 1.
        float d = (float) (60 / Math.sqrt(2));
        Host.touch(view, ACTION_DOWN, 100, 235);
        // The second finger's index (1) is packed into the action bits.
        Host.touch(view, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 235, 220, 235);
        Host.touch(view, ACTION_MOVE, 160 - d, 235 - d, 160 + d, 235 + d);
        Host.touch(view, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 160 - d, 235 - d, 160 + d, 235 + d);
        Host.touch(view, ACTION_UP, 160 - d, 235 - d);
        assertEquals(45, angle(frame), 0.1);
        assertEquals(1, scale(frame), 0.01);

        // (10, 85) lies inside the unturned box but, seen from the centre, sits 212 along the
        // turned box's axis, beyond its half-width of 160, so the touch misses. (160, 35) lies
        // above the unturned box but is 141 along each turned axis, so it hits.
        assertFalse(Host.touch(view, ACTION_DOWN, 10, 85));
        assertTrue(Host.touch(view, ACTION_DOWN, 160, 35));
        assertSame(frame, view.getCurrentSticker());
    }
}
