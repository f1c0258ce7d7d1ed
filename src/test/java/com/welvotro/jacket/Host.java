package com.welvotro.jacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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
        data = Files.createTempDirectory("backend").toFile();
        Path from = new File("stubs/host/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = BackendServer.start(data);
        pointAt(server.baseUrl());
    }

    /** Points the app at a base URL; RetrofitClient keeps the first one it was built with. */
    public static void pointAt(String baseUrl) throws Exception {
        Constants.BASE_URL = baseUrl;
        Field retrofit = RetrofitClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, waiting for background work, until the condition holds. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Launches the app from its splash and returns the intent with which the splash hands on. */
    public static Intent launch() throws Exception {
        final ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        final Intent[] next = new Intent[1];
        idleUntil("the splash to hand on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Launches the app through its splash into MainActivity, as a user does. */
    public static MainActivity launchToMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Touches a laid-out view with a finger going down and up at (x, y), then lets a second pass. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls a list to an item and taps the item's centre. */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        touch(list, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
    }
}
