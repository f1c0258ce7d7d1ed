/*
 * Gives the Robolectric tests a fake phone and a running copy of the app's backend, plus helpers
 * that drive screens and touches the way a user would. Tests call phone() in @Before and stop() in
 * @After. Between those calls the static server and data fields are shared by every helper and by
 * the tests that edit the backend's files or repoint the app. idleUntil is the polling loop under
 * next, launch, launchToMain and capture. touch builds raw MotionEvents, and drag, tapAt and tap
 * are built on it.
 */
package com.welvotro.jacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvotro.jacket.activity.ActivitySplash;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.api.RetrofitClient;
import com.welvotro.jacket.host.BackendServer;
import com.welvotro.jacket.host.MediaStoreProvider;
import com.welvotro.jacket.utility_classes.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** The host's part for the tests: what a phone and the app's server give the app. */
public final class Host {
    /**
     * Set by phone() and cleared by stop(). Tests read its baseUrl() to repoint the app after
     * sending it elsewhere.
     */
    public static BackendServer server;
    /** The backend's data folder: a copy of stubs/host/data that a test may edit. */
    public static File data;

    private Host() {
    }

    /** Permissions allowed, storage mounted, media store installed, backend started on a copy of its data. */
    public static void phone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Constants.PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A fresh temp folder on every call, so files one test deletes or rewrites never reach the
        // next test.
        data = Files.createTempDirectory("backend").toFile();
        Path from = new File("stubs/host/data").toPath();
        // Files.walk lists each folder before its contents, so every directory is created (copying
        // a directory makes an empty one) before its files land in it. The stream is closed by the
        // try because it holds directory handles open.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // The first path walked is the root itself; relativize gives an empty path, so the
                // target is data. REPLACE_EXISTING is what lets that copy replace the just-created
                // empty temp folder instead of failing because it exists.
                Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = BackendServer.start(data);
        // Done after start so that the URL is the live server's.
        pointAt(server.baseUrl());
    }

    /** Points the app at a base URL; RetrofitClient keeps the first one it was built with. */
    public static void pointAt(String baseUrl) throws Exception {
        // Changing the constant alone is not enough: the field is nulled by reflection so that
        // RetrofitClient builds anew, with this URL, on its next use. Call this before the app
        // makes the request that should go to the new address.
        Constants.BASE_URL = baseUrl;
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    public static void stop() {
        // The null check and the reset make a second call, or a call with no phone(), do nothing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, waiting for background work, until the condition holds. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 20 s. Each pass runs the main looper's queued tasks, tests the
        // condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested before the deadline, so a condition that becomes true on the
            // last pass still returns. Exceptions it throws propagate unchanged.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The pause lets background threads finish and post their results to the main looper
            // for the next idle() to run.
            Thread.sleep(10);
        }
    }

    /** Launches the app from its splash and returns the intent with which the splash hands on. */
    public static Intent launch() throws Exception {
        // setup() takes the splash through create, start and resume; next() then waits for
        // whatever it starts.
        return next(Robolectric.buildActivity(ActivitySplash.class).setup().get());
    }

    /** Runs the main looper until the activity starts another screen, and returns its intent. */
    public static Intent next(final Activity activity) throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals and
        // must hand the intent back out.
        final Intent[] next = new Intent[1];
        idleUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the shadow's queue, so each
                // started screen is returned once.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Launches the app through its splash into MainActivity, as a user does. */
    public static MainActivity launchToMain() throws Exception {
        // Built from the splash's intent so MainActivity receives the extras the splash set. The
        // idle runs work MainActivity posted during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The photo the edit screen shows as its background, or null. */
    public static Bitmap background() {
        // A static field of MainActivity, so a MainActivity must already have been created or this
        // throws NullPointerException.
        ImageView bg = MainActivity.backgroundImage;
        // Null unless the view is visible and holds a bitmap drawable, which is what capture polls
        // for.
        return bg.getVisibility() == View.VISIBLE && bg.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) bg.getDrawable()).getBitmap() : null;
    }

    /** Taps capture and waits (through the interstitial) for the edit screen to show the photo. */
    public static Bitmap capture(MainActivity main) throws Exception {
        main.findViewById(R.id.imageview_capturephoto).performClick();
        idleUntil("the captured photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background() != null;
            }
        });
        return background();
    }

    /** Dispatches a touch event to the view: action, then x, y for each finger (ids 0, 1, ...). */
    public static boolean touch(View view, int action, float... xy) {
        // Two floats per finger; for example {10, 20, 30, 40} gives pointer 0 at (10, 20) and
        // pointer 1 at (30, 40). An odd last value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the zeros and ones are meta state, button state,
        // x/y precision, device id, edge flags, and flags after the source. For
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP the caller must put the pointer index into
        // action, as StickerViewTest does.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        boolean handled = view.dispatchTouchEvent(e);
        // The event is returned to the pool once dispatched. The result is whether the view
        // consumed it, which lets tests check hit-testing.
        e.recycle();
        return handled;
    }

    /** One finger pressed at (x0, y0), moved to (x1, y1) and lifted there. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        // The three events go out back to back with no looper pass between them, so the view sees
        // one finger gesture.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Taps a laid-out view at (x, y), then lets a second pass so the next tap is no double tap. */
    public static void tapAt(View view, float x, float y) {
        // A zero-length drag, which the view receives as a tap.
        drag(view, x, y, x, y);
        // Advances the looper clock by a second and runs the delayed tasks that come due, so two
        // tapAt calls in a row are a second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls a list to an item and taps the item's centre. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The idle lets the scroll lay the item out; otherwise findViewHolderForAdapterPosition
        // returns null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft, getRight, getTop and getBottom are relative to the list, which is the
        // coordinate space dispatchTouchEvent on the list expects.
        tapAt(list, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
    }
}
