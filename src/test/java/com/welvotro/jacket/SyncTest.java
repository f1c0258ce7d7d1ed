/*
 * Covers the splash's sync of frames and sticker categories from the stub backend into
 * DatabaseHelper tables and the folders AppHelper names. It checks the first launch, a later
 * launch that applies added and deleted rows, launching offline, photo downloads and calls that
 * fail, declined permissions, a later launch with nothing new, and the database helper's own
 * rules. change() edits the backend's TSV files and photos between launches. ids() reduces a
 * cursor to its sorted column 1, which the assertions compare as text.
 */
package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welvotro.jacket.activity.ActivitySplash;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void firstLaunchSyncs() throws Exception {
        Intent next = Host.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[1, 2, 3, 4]", ids(db.getDownloadedFrames()));
        assertEquals("[1, 2, 3]", ids(db.getDownloadedStickerCategories()));
        // Both pending lists are empty, so the two brackets join to "[][]".
        assertEquals("[][]", ids(db.getUndownloadedFrames()) + ids(db.getUndownloadedStickerCategories()));
        // The first category's id is stored as the current one.
        assertEquals("1", new PreferenceHelper(app).getCategoryId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHelper dirs = new AppHelper(main);
        assertFiles(dirs.getFrameDirectory(), true, "frame_red.png", "frame_blue.png", "frame_green.png", "frame_orange.png");
        assertFiles(dirs.getStickerCategoryDirectory(), true, "cat_hats.png", "cat_stars.png", "cat_hearts.png");
        assertEquals(1, MainActivity.stickerView.getStickerCount());
        Bitmap shown = ((BitmapDrawable) MainActivity.sticker.getDrawable()).getBitmap();
        Bitmap first = BitmapFactory.decodeFile(dirs.getFrameDirectory() + "/frame_red.png");
        // The sticker is drawn at its own size, so the first frame is scaled to that size (filter
        // off) before the pixel comparison.
        assertTrue(Bitmap.createScaledBitmap(first, shown.getWidth(), shown.getHeight(), false).sameAs(shown));
    }

    @Test
    public void laterLaunchAppliesChanges() throws Exception {
        Host.launch();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One second after the last sync in the same format, so the edits count as newer than the
        // device's data.
        String when = fmt.format(fmt.parse(new PreferenceHelper(app).getLastSynced()).getTime() + 1000);
        // Frame id 2 (frame_blue.png) is marked deleted and frame 5 added, with frame_red.png
        // copied as its photo, so the next sync must give [1, 3, 4, 5]. Category 3
        // (cat_hearts.png) goes and 4 arrives, giving [1, 2, 4].
        change("frames", "2", "5\t1\tPurple Ring\tframe_new.png\t5", when, "frame_red.png");
        change("categories", "3", "4\tMoons\tcat_new.png\t4", when, "cat_hats.png");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.launch()).setup().get();
        assertEquals("[1, 3, 4, 5]", ids(db.getDownloadedFrames()));
        assertEquals("[1, 2, 4]", ids(db.getDownloadedStickerCategories()));
        AppHelper dirs = new AppHelper(main);
        assertFiles(dirs.getFrameDirectory(), true, "frame_new.png");
        // Deleted rows also lose their files on the device.
        assertFiles(dirs.getFrameDirectory(), false, "frame_blue.png");
        assertFiles(dirs.getStickerCategoryDirectory(), true, "cat_new.png");
        assertFiles(dirs.getStickerCategoryDirectory(), false, "cat_hearts.png");
    }

    @Test
    public void offlineLaunch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no network the splash shows a toast, stays open and starts nothing. Once one online
        // launch has synced, an offline launch goes straight to MainActivity, without any looper
        // pass.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        Host.launch();
        shadowOf(cm).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Frames and categories whose downloads fail stay pending, and the app still goes on. */
    @Test
    public void failedDownloadsStillOpenMain() throws Exception {
        // Every backend photo is removed, so each download fails. The splash must still reach
        // MainActivity, with all rows kept as not downloaded.
        for (String dir : new String[]{"frames", "categories"}) {
            for (File f : new File(Host.data, dir).listFiles()) {
                assertTrue(f.delete());
            }
        }
        assertEquals(MainActivity.class.getName(), Host.launch().getComponent().getClassName());
        assertEquals("[1, 2, 3, 4]", ids(db.getUndownloadedFrames()));
        assertEquals("[1, 2, 3]", ids(db.getUndownloadedStickerCategories()));
    }

    /** Permissions declined: the splash says why and closes instead of asking again. */
    @Test
    public void declinedPermissionsCloseTheSplash() {
        shadowOf(app).denyPermissions(Constants.PERMISSIONS);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_CODE_PERMISSIONS, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED. The splash must not ask again, so the last
        // request is still the same object.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1});
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseDownloadStateAndDeletes() {
        // The last argument is the download flag: "0" lists a row as not downloaded and "1" as
        // downloaded. "x" matches neither list, so frame 9 shows in neither.
        db.insertFrame("7", "1", "a", "a.png", "1", "0");
        db.insertFrame("8", "1", "b", "b.png", "2", "1");
        // A second insert with the same id adds a second row. Both are listed, deleteFrame removes
        // 2 rows at once, and a repeat removes 0.
        db.insertFrame("8", "1", "b", "b.png", "2", "1");
        db.insertFrame("9", "1", "c", "c.png", "3", "x");
        assertEquals("[7]", ids(db.getUndownloadedFrames()));
        assertEquals("[8, 8]", ids(db.getDownloadedFrames()));
        assertEquals(1, db.updateFrameDownloadStatus("7", "1"));
        assertEquals("[7, 8, 8]", ids(db.getDownloadedFrames()));
        assertEquals(2, db.deleteFrame("8"));
        assertEquals(0, db.deleteFrame("8"));
        assertEquals("[7]", ids(db.getDownloadedFrames()));
        Cursor first = db.getFirstFrame();
        first.moveToFirst();
        // Column 1 holds the id; with both 8 rows gone, 7 is the first frame.
        assertEquals("7", first.getString(1));
        first.close();

        db.insertStickerCategory("1", "Hats", "h.png", "u/", "1", "0");
        db.insertStickerCategory("2", "Stars", "s.png", "u/", "2", "0");
        assertEquals(1, db.updateStickerCategoryDownloadStatus("2", "1"));
        assertEquals("[1]", ids(db.getUndownloadedStickerCategories()));
        assertEquals("[2]", ids(db.getDownloadedStickerCategories()));
        assertEquals(1, db.deleteStickerCategory("2"));
        assertEquals("[]", ids(db.getDownloadedStickerCategories()));

        db.insertSticker("1", "1", "x", "x.png", "u/", "Hats", "1", "0");
        db.insertSticker("2", "2", "y", "y.png", "u/", "Stars", "1", "0");
        // Sticker lists are filtered by the second argument, the category id: sticker 1 is in
        // category "1" and sticker 2 in "2".
        assertEquals("[1]", ids(db.getUndownloadedStickers("1")));
        assertEquals(1, db.updateStickerDownloadStatus("1", "1"));
        assertEquals("[1][]", ids(db.getDownloadedStickers("1")) + ids(db.getUndownloadedStickers("1")));
        assertEquals(1, db.deleteSticker("1"));
        assertEquals("[][2]", ids(db.getDownloadedStickers("1")) + ids(db.getUndownloadedStickers("2")));
    }

    @Test
    public void failedCallLeavesSplash() throws Exception {
        failing();
        // A failed call stores no sync time (empty string) and no frames.
        assertEquals("", new PreferenceHelper(app).getLastSynced());
        assertEquals("[][]", ids(db.getUndownloadedFrames()) + ids(db.getDownloadedFrames()));

        // After a real sync, a failing call still leaves the splash in place. Unlike
        // offlineLaunch, which had no network, this case does not skip ahead to MainActivity.
        Host.pointAt(Host.server.baseUrl());
        Host.launch();
        failing();
    }

    @Test
    public void laterLaunchWithNothingNewOrPendingRows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.launch()).setup().get();
        String frames = ids(db.getDownloadedFrames()), categories = ids(db.getDownloadedStickerCategories());
        assertEquals(MainActivity.class.getName(), Host.launch().getComponent().getClassName());
        assertEquals(frames, ids(db.getDownloadedFrames()));
        assertEquals(categories, ids(db.getDownloadedStickerCategories()));

        File blue = new File(new AppHelper(main).getFrameDirectory(), "frame_blue.png");
        assertTrue(blue.delete());
        // The file is removed and frame 2 is marked not downloaded, so the next launch must fetch
        // it again while keeping the same list.
        db.updateFrameDownloadStatus("2", "0");
        Host.launch();
        assertTrue(blue.exists());
        assertEquals(frames, ids(db.getDownloadedFrames()));
    }

    /** A launch against a closed port: the call fails, the splash stays and hands on to nothing. */
    private void failing() throws Exception {
        Host.pointAt("http://127.0.0.1:1/api/");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The latest dialog is the splash's own, and its closing marks the end of the failed call.
        Host.idleUntil("the call to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /** Adds a row (with a copy of a photo) to a backend table and marks another deleted, both at when. */
    private static void change(String table, String deleteId, String row, String when, String photoFrom) throws Exception {
        Path tsv = new File(Host.data, table + ".tsv").toPath();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(tsv)) {
            // The row whose first field is deleteId gets when appended as its last field. The new
            // row ends with when and then an empty last field.
            lines.add(line.startsWith(deleteId + "\t") ? line + when : line);
        }
        lines.add(row + "\t" + when + "\t");
        Files.write(tsv, lines);
        File dir = new File(Host.data, table);
        // The photo name is field 3 of a frame row and field 2 of a category row. For example,
        // "5\t1\tPurple Ring\tframe_new.png\t5" gives frame_new.png.
        Files.copy(new File(dir, photoFrom).toPath(), new File(dir, row.split("\t")[table.equals("frames") ? 3 : 2]).toPath());
    }

    private static String ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 1 holds the id. The cursor is closed here, so callers pass a fresh one each
            // time.
            ids.add(cursor.getString(1));
        }
        cursor.close();
        // Sorted as strings, so "10" would come before "2"; the ids used here are single digits.
        Collections.sort(ids);
        return ids.toString();
    }

    private static void assertFiles(String dir, boolean exist, String... names) {
        for (String name : names) {
            // The file name is the assertion message, so a failure names the missing or leftover
            // file.
            assertEquals(name, exist, new File(dir, name).exists());
        }
    }
}
