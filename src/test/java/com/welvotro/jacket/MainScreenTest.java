/*
 * Covers the edit screen's way out to SaveAndShareActivity and back to the camera, on Host's fake
 * phone and backend. It checks that saving writes the composite to a folder named after the app on
 * external storage, and that sharing sends it through a content URI. A save must never overwrite
 * earlier photos, and write failures show a toast and share nothing. It also covers discarding
 * edits and the two-press back exit. Pictures are compared by pixels through the local assertSame,
 * not by identity.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.activity.SaveAndShareActivity;
import com.welvotro.jacket.stickerview.DrawableSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void saveAndShare() throws Exception {
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        main.findViewById(R.id.imageview_doneediting).performClick();
        Intent next = Host.next(main);
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // Read after the done click has started the next screen, so it holds the picture the share
        // screen will save.
        Bitmap composite = MainActivity.compositeBitmap;
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, next).setup().get();

        share.findViewById(R.id.iv_save).performClick();
        String saved = share.getString(R.string.photosavedtogallery);
        // Polls for the toast rather than checking once, because the save only shows up after
        // main-looper passes.
        Host.idleUntil("the saved toast", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File[] files = new File(Environment.getExternalStorageDirectory(), share.getString(R.string.app_name)).listFiles();
        // Exactly one file, so the save wrote nothing else into the folder.
        assertEquals(1, files.length);
        assertSame(composite, BitmapFactory.decodeFile(files[0].getPath()));

        share.findViewById(R.id.imageview_share).performClick();
        Intent chooser = Host.next(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared URI must be served by the app's own provider. Reading it back through the
        // content resolver checks that it really yields the composite.
        assertEquals("com.welvotro.jacket.provider", stream.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertSame(composite, BitmapFactory.decodeStream(in));
        }
    }

    /** A save never overwrites an earlier photo; a failed write says so, on either storage, and shares nothing. */
    @Test
    public void saveKeepsEarlierPhotosAndReportsFailure() throws Exception {
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        main.findViewById(R.id.imageview_doneediting).performClick();
        SaveAndShareActivity share = Robolectric.buildActivity(SaveAndShareActivity.class, Host.next(main)).setup().get();
        String name = share.getString(R.string.app_name);
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        assertTrue(dir.mkdirs());
        // Fills the folder with 1.png through 9999.png (9999 files). After the save there must be
        // 10000, and the new photo is 0.png, so the save did not overwrite any of them.
        for (int i = 1; i < 10000; i++) {
            assertTrue(new File(dir, i + ".png").createNewFile());
        }
        assertEquals(share.getString(R.string.photosavedtogallery), toastAfter(share, R.id.iv_save));
        assertEquals(10000, dir.list().length);
        assertSame(MainActivity.compositeBitmap, BitmapFactory.decodeFile(new File(dir, "0.png").getPath()));

        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        // The folder is replaced by a plain file with the same name, so writing into it must fail.
        assertTrue(dir.delete() && dir.createNewFile());
        String failed = share.getString(R.string.photo_not_saved);
        assertEquals(failed, toastAfter(share, R.id.imageview_share));
        // A failed share starts no chooser.
        assertNull(shadowOf(share).getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, a plain file at the app-name path inside getFilesDir()
        // blocks internal storage too, so the save must fail there as well.
        assertTrue(new File(share.getFilesDir(), name).createNewFile());
        assertEquals(failed, toastAfter(share, R.id.iv_save));
    }

    /** Taps a button and returns the text of the toast it leads to. */
    private static String toastAfter(SaveAndShareActivity share, int button) throws Exception {
        // The count is taken before the click, so an earlier toast with the same text cannot
        // satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        share.findViewById(button).performClick();
        Host.idleUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void discardAndExit() throws Exception {
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        main.findViewById(R.id.imageview_textsticker).performClick();
        // The launch frame plus the new text sticker makes 2.
        assertEquals(2, MainActivity.stickerView.getStickerCount());

        main.findViewById(R.id.imageview_cancelediting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button discards the edit. After the idle the camera is shown and started,
        // the photo is hidden, and only the launch frame remains.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, MainActivity.cameraView.getVisibility());
        assertTrue(MainActivity.cameraView.isStarted());
        assertEquals(View.GONE, MainActivity.backgroundImage.getVisibility());
        assertEquals(1, MainActivity.stickerView.getStickerCount());
        assertTrue(MainActivity.stickerView.getCurrentSticker() instanceof DrawableSticker);

        main.onBackPressed();
        // The first back press only warns.
        assertEquals(main.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        // 2100 ms on the looper clock ends the warning period, so the next press again only warns.
        // The press after that comes within the period and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void assertSame(Bitmap expected, Bitmap actual) {
        assertNotNull(actual);
        // The expected picture is copied to ARGB_8888 because sameAs also compares configs, and
        // decoded PNGs come back in that config.
        assertTrue(expected.copy(Bitmap.Config.ARGB_8888, false).sameAs(actual));
    }
}
