package com.privalio.xfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.cache.LruDiskCache;

/**
 * Runs the app under Robolectric, its host here, against the replacement server in stubs/backend,
 * which the app reaches through the proxy setting that backend.Server.start() makes.
 */
public final class AppHost {

    private AppHost() {
    }

    private static Application served;

    /**
     * Starts the server once, with the data as the data file holds it for each test, gives each
     * test a download cache dir of its own, and allows what the app asks the user for, as a user
     * would.
     */
    public static void serve() {
        backend.Server.start();
        if (served != RuntimeEnvironment.getApplication()) {
            served = RuntimeEnvironment.getApplication();
            backend.Server.reset();
            shortXutilsCacheDir();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * xUtils picks its download cache dir once a JVM, in the app dirs of the first test that
     * downloads, which Robolectric deletes after it; and it locks each cache file through a file
     * named by a hash of the path that cannot tell apart files under such long temp paths, so
     * downloads at once fail ("download exists"). Give the cache a short dir that exists, as a
     * device's would be.
     */
    private static void shortXutilsCacheDir() {
        try {
            Field dir = LruDiskCache.class.getDeclaredField("cacheDir");
            dir.setAccessible(true);
            dir.set(LruDiskCache.getDiskCache("xUtils_cache"), Files.createTempDirectory("xu").toFile());
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails if an API request, the avatar's upload or the update package reached the server in clear:
     * a plain http request through the proxy names its host in its request line, one through TLS
     * does not.
     */
    public static void assertNoApiRequestInClear() {
        for (String line : backend.Server.accessLog()) {
            assertFalse("in clear: " + line, line.matches("\\S+ http://[^/]+/+(api/|upload\\.htm|upload/app/).*"));
        }
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's delayed work run, as time passing would. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The Intent that the activity started last, which must name the expected screen. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that the activity started last, with the Intent as the app sent it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /** Hands the result that the opened screen set back to the screen that asked for it. */
    public static void giveBack(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Clicks as a user would: xUtils drops an injected click within 300 ms of the one before. */
    public static void click(View view) {
        pause();
        view.performClick();
    }

    /** Clicks the list's row as a user would (xUtils drops an injected row click the same way). */
    public static void click(ListView list, int row) {
        pause();
        shadowOf(list).performItemClick(row);
    }

    private static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the map where the stand-in draws the point (its projection, see BaiduMap). */
    public static void tap(MapView map, LatLng p) {
        MapStatus s = map.getMap().getMapStatus();
        double cos = Math.cos(Math.toRadians(s.target.latitude));
        double m = 156543.03392 * cos / Math.pow(2, s.zoom);
        tap(map, (float) (map.getWidth() / 2.0 + (p.longitude - s.target.longitude) * 111320 * cos / m),
                (float) (map.getHeight() / 2.0 - (p.latitude - s.target.latitude) * 111320 / m));
    }

    /** A finger put down and lifted at that point of the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id, the view itself or one inside it. */
    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Logs in on the login screen as a user would, and returns the home screen it opens. */
    public static MainActivity login(String username, String password) {
        serve();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.et_Password)).setText(password);
        click(login.findViewById(R.id.btnLogin));
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }
}
