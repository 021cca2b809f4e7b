/*
 * Drives the home screen under Robolectric, with each test logging in through AppHost and then
 * checking one job. Each tile must start its own screen. The update dialog must appear only for a
 * higher server version, and choosing it must open the store page. The startup image fetched after
 * login must be shown by the next splash, and two back presses must exit the process. The tests
 * share no fields: what one leaves behind lives in the app's storage, and the @After check runs
 * after every test.
 */
package com.privalio.xfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.privalio.xfy.car.CarActivity;
import com.privalio.xfy.onekey.OnekeyActivity;
import com.privalio.xfy.setting.SettingActivity;
import com.privalio.xfy.water.WaterActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: tiles, update check, startup image, leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Runs after each test, so AppHost's check on clear API requests covers every job below as
     * well as that test's own asserts.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        // Each row pairs a tile's view id with the activity class it must start; the table holds
        // plain Objects, so a wrong entry fails with a ClassCastException at run time.
        Object[][] tiles = {{R.id.btnOneKey, OnekeyActivity.class}, {R.id.btnKey, SearchCompanyAcitivity.class},
            {R.id.btnCar, CarActivity.class}, {R.id.btnPlan, YuAnTypeActivity.class},
            {R.id.btnGrid, ZhanQuImageActivity.class}, {R.id.btnEquip, ZbByzdTypeAcitivity.class},
            {R.id.btnWater, WaterActivity.class}, {R.id.btnMail, PhoneBooksActivity.class},
            {R.id.btnTitleBarSetting, SettingActivity.class}};
        for (Object[] tile : tiles) {
            // All tiles are clicked on the same MainActivity, one after another, and each click is
            // checked with its own expected class before the next.
            AppHost.click(main.findViewById((Integer) tile[0]));
            // The cast from Object to an Activity class cannot be checked, so only that warning is
            // silenced.
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) tile[1];
            AppHost.started(main, screen);
        }
        // the camp tile asks the server for the right first; its answer opens the screen or tells
        AppHost.click(main.findViewById(R.id.btnCamp));
        // The wait ends on either outcome, a toast or a started screen, so this test does not
        // depend on whether admin holds the camp right; CampJobsTest checks each branch.
        AppHost.waitFor("the camp right's answer", () -> ShadowToast.getLatestToast() != null
                || shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdate() {
        MainActivity main = AppHost.login("admin", "123456");
        // The update check starts by itself after login, so the dialog is awaited rather than
        // triggered.
        AppHost.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing update must both start the store page for the app's own package and dismiss the
        // dialog.
        dialog.findViewById(R.id.tv_select_update).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.privalio.xfy", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameVersionOffersNoUpdate() throws Exception {
        AppHost.serve();
        // The installed versionName is set to 1.1 before login, so the update check that login
        // starts compares it with the server's version and finds them equal.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.privalio.xfy").versionName = "1.1";
        MainActivity main = AppHost.login("admin", "123456");
        // A fixed sleep lets the background answers arrive, then another second passes, and only
        // then is it certain that no dialog was shown.
        Thread.sleep(1500); // the server's answers arrive
        AppHost.pass(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        // hasUpdate is private, so reflection calls it directly to test its comparison rule on
        // version pairs.
        Method hasUpdate = MainActivity.class.getDeclaredMethod("hasUpdate", String.class, String.class);
        hasUpdate.setAccessible(true);
        // Each pair is (newer, older); "1.10" over "1.9" shows the parts compare as numbers, since
        // as text "1.10" sorts first, and "1.0.2" over "1.0.1" shows a third part counts.
        String[][] newer = {{"1.1", "1.0"}, {"2.0", "1.9"}, {"1.10", "1.9"}, {"1.0.2", "1.0.1"}};
        for (String[] pair : newer) {
            assertTrue(pair[0] + " > " + pair[1], (Boolean) hasUpdate.invoke(main, pair[0], pair[1]));
            assertFalse(pair[1] + " < " + pair[0], (Boolean) hasUpdate.invoke(main, pair[1], pair[0]));
        }
        // Equal versions never count as an update.
        assertFalse((Boolean) hasUpdate.invoke(main, "1.1", "1.1"));
    }

    @Test
    public void theStartupImageShowsAtTheNextStart() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A splash built before any login finds no stored startup image, so its ImageView has no
        // drawable.
        assertNull(((ImageView) first.findViewById(R.id.splash_gifimageview)).getDrawable());
        AppHost.login("admin", "123456");
        // The wait ends once the downloaded file exists with content, since length() is 0 for a
        // missing file.
        AppHost.waitFor("the startup image", () -> startupImage().length() > 0);
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Drawable shown = ((ImageView) next.findViewById(R.id.splash_gifimageview)).getDrawable();
        // A width of 96 shows that the drawable is the downloaded picture and not an empty or
        // default one.
        assertEquals(96, shown.getIntrinsicWidth());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = AppHost.login("admin", "123456");
        // The same ACTION_DOWN event is dispatched twice; the first press only shows the
        // press-again toast and leaves the activity running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit, so a temporary SecurityManager turns the exit into a
        // SecurityException; this keeps the test JVM alive and lets the status be checked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission means installing and later restoring this manager is not
            // refused by the manager itself.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Reached only if the second press returned without trying to exit.
            throw new AssertionError("the second back did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier manager is restored even when an assert fails, so later tests run
            // without the exit trap.
            System.setSecurityManager(before);
        }
        // The activity must also have been finished before the exit call.
        assertTrue(main.isFinishing());
        AppHost.pass(Duration.ofSeconds(2)); // the first press is forgotten again
    }

    /**
     * The file on external storage where the app keeps the startup image that the next splash
     * reads.
     */
    private static File startupImage() {
        return new File(Environment.getExternalStorageDirectory(), "firimages/firloading.fir");
    }
}
