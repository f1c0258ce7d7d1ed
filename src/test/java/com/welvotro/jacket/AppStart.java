/*
 * Runs one whole app start under Robolectric. The backend server is started from stubs/host/data
 * and Constants.BASE_URL is pointed at it. Permissions are granted, storage is mounted and
 * MediaStoreProvider is registered under the "media" authority before any activity is built, since
 * the launcher uses them as it starts. The test then builds the launcher activity, polls until it
 * starts another activity, reports what was synced and builds MainActivity from that intent.
 * screen() renders each activity to a PNG, and finally stops the server even when a step fails.
 */
package com.welvotro.jacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.host.BackendServer;
import com.welvotro.jacket.host.MediaStoreProvider;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;
import com.welvotro.jacket.utility_classes.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host, as a phone starts it. It does the host's part
 * only: the backend stand-in on 127.0.0.1, the permissions a user allows, mounted storage and the
 * media store stand-in; then it launches the manifest's launcher activity and follows it to
 * MainActivity, printing each screen and writing a PNG of it under target/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first so its URL exists for BASE_URL; all later steps run inside the try, so the
        // server is stopped on every exit path.
        BackendServer server = BackendServer.start(new File("stubs/host/data"));
        try {
            // Set before any activity is built, so every request the launcher makes goes to this
            // server.
            Constants.BASE_URL = server.baseUrl();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Constants.PERMISSIONS);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

            // The launcher class comes from the manifest's launch intent. The same intent is
            // passed to buildActivity, so the activity gets what a home-screen launch hands it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            screen("splash", splash, "launched");

            // Polls for up to 60 seconds. Each pass runs the main looper's queued work and then
            // pops any activity the splash has started. The 10 ms sleep lets background threads
            // progress between passes.
            Intent next = null;
            long end = System.currentTimeMillis() + 60000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(10);
            }
            // A timeout leaves next null; stopping here keeps MainActivity from being built
            // without the splash's intent.
            if (next == null) {
                throw new AssertionError("the splash did not hand on to MainActivity");
            }
            // Read after the hand-on, so the counts show what the splash synced before moving on.
            // frames.list() returns null for a missing directory, so both directories must exist
            // by now.
            DatabaseHelper database = new DatabaseHelper(app);
            File frames = new File(new AppHelper(splash).getFrameDirectory());
            File categories = new File(new AppHelper(splash).getStickerCategoryDirectory());
            System.out.println("screen " + launcher.getSimpleName() + " synced: "
                    + count(database.getDownloadedFrames()) + " frames and "
                    + count(database.getDownloadedStickerCategories()) + " sticker categories downloaded; files: "
                    + frames.list().length + " frames, " + categories.list().length + " category thumbnails");

            // Built from the intent the splash started, so MainActivity gets any extras the splash
            // set. Idling runs work posted during setup before the sticker count is read.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen("main", main, MainActivity.stickerView.getStickerCount() + " sticker(s) on the canvas");
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the row count and closes the cursor, so a query result can be passed inline without
     * staying open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void screen(String name, Activity activity, String holds) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1x1 because createBitmap rejects a zero width or height, which a
        // decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream fails if target/ does
        // not exist.
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + holds + " -> " + png);
    }
}
