/*
 * Tests choosing the background photo from the gallery. menu, picker and pick are also used by
 * other tests. menu opens the edit screen's background popup and fires its listener for one item.
 * picker waits for MainActivity to request ACTION_GET_CONTENT for image/jpeg with
 * REQUEST_CODE_GALLERY. pick answers that request with a one-colour JPEG saved to a temporary
 * file. The tests cover the gallery, the gallery again, the camera followed by back, and two
 * failures that show a toast instead of a picker.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.utility_classes.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Picks an item of the edit screen's background menu, as a user does. */
    static void menu(MainActivity main, int item) {
        main.findViewById(R.id.imageview_editbg).performClick();
        // Calls the listener directly on the latest popup, so the popup never has to be shown or
        // laid out.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Waits for the image picker the app starts. */
    static Intent picker(MainActivity main) throws Exception {
        // A one-slot array, because the lambda can capture only effectively final locals yet must
        // keep what it finds.
        IntentForResult[] next = new IntentForResult[1];
        Host.idleUntil("the picker", () -> (next[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_GET_CONTENT, next[0].intent.getAction());
        assertEquals("image/jpeg", next[0].intent.getType());
        assertEquals(Constants.REQUEST_CODE_GALLERY, next[0].requestCode);
        return next[0].intent;
    }

    /** Hands a w x h JPEG of one colour back from the picker as a file Uri and waits until it shows. */
    static void pick(MainActivity main, int w, int h, int color) throws Exception {
        Intent picker = picker(main);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Answered with RESULT_OK and a file Uri as the only data.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The wait ends on matching dimensions, which tells the second pick from the first:
        // 200x300 against 300x200.
        Host.idleUntil("the picked photo", () -> Host.background() != null
                && Host.background().getWidth() == w && Host.background().getHeight() == h);
        // Checks only the centre pixel, within assertColor's tolerance of under 8 per channel,
        // which covers JPEG at quality 95.
        CameraTest.assertColor(color, Host.background());
    }

    @Test
    public void pickFromGallery() throws Exception {
        MainActivity main = Host.launchToMain();
        main.findViewById(R.id.imageview_galleryselect).performClick();
        pick(main, 300, 200, Color.RED);

        menu(main, R.id.change_fromgallery);
        pick(main, 200, 300, Color.GREEN);

        // Choosing the camera clears the background and restarts the preview. Back must then
        // restore the last picked photo, 200 wide and green, and hide the camera again.
        menu(main, R.id.change_fromcamera);
        Host.idleUntil("the live camera", () -> MainActivity.cameraView.isStarted());
        assertEquals(View.VISIBLE, MainActivity.cameraView.getVisibility());
        assertNull(Host.background());
        main.onBackPressed();
        assertEquals(200, Host.background().getWidth());
        CameraTest.assertColor(Color.GREEN, Host.background());
        assertEquals(View.GONE, MainActivity.cameraView.getVisibility());
    }

    /** Storage not mounted or no picker app: a toast, and no picker. */
    @Test
    public void galleryUnavailable() throws Exception {
        MainActivity main = Host.launchToMain();
        View gallery = main.findViewById(R.id.imageview_galleryselect);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        gallery.performClick();
        assertEquals(main.getString(R.string.sd_card_not_available), ShadowToast.getTextOfLatestToast());
        IntentForResult last = shadowOf(main).peekNextStartedActivityForResult();
        // No content request may have started; an earlier request of another kind is allowed to
        // remain.
        assertTrue(last == null || !Intent.ACTION_GET_CONTENT.equals(last.intent.getAction()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With checkActivities on, starting an intent that no activity resolves throws, and the
        // app must show the install_file_manager toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        gallery.performClick();
        assertEquals(main.getString(R.string.install_file_manager), ShadowToast.getTextOfLatestToast());
    }
}
