/*
 * Follows the camp cameras from the home tile. With the right, admin passes through the root
 * region, a sub-region and the camera list to a playing live view, whose full-screen button starts
 * a screen with the camera's URL and name. Leaving that full screen within its two-second delay
 * must start no preview. Without the right, "user" only gets a refusal toast. tapRow finds a row
 * by its tv_cpname text and clicks it, so each step waits for its own list to load.
 */
package com.privalio.xfy.camp;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.privalio.xfy.AppHost;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Camp cameras: the right, the regions, a camera's live view and its full screen. */
@RunWith(RobolectricTestRunner.class)
public class CampJobsTest {

    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /** Waits for the screen's list and taps the row that shows the name. */
    private static void tapRow(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.list);
        // Waits for at least one row; the name doubles as the description of what is awaited.
        AppHost.waitFor(name, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so the match does not depend on which rows
            // are laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.tv_cpname).equals(name)) {
                // The row built here is passed as the clicked view, with its position also used as
                // id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only when the loaded rows hold no match for the name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void withTheRightACameraOfASubRegionPlaysAndOpensFullScreen() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnCamp));
        // The right is asked from the server first, so the region screen starts only once that
        // answer arrives.
        AppHost.waitFor("the right", () -> shadowOf(main).peekNextStartedActivity() != null);
        CampMonitorRegionActivity root = AppHost.next(main, CampMonitorRegionActivity.class);
        tapRow(root, "太原支队营区");
        CampMonitorActivity regions = AppHost.next(root, CampMonitorActivity.class);
        tapRow(regions, "迎泽中队营区");
        CampMonitorListActivity cameras = AppHost.next(regions, CampMonitorListActivity.class);
        tapRow(cameras, "迎泽中队车库");
        View video = cameras.findViewById(R.id.texture_view);
        // The live view keeps the screen on once it plays, so getKeepScreenOn serves as the signal
        // that playback started.
        AppHost.waitFor("the live view", video::getKeepScreenOn);
        assertEquals(View.GONE, cameras.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, cameras.findViewById(R.id.result_hint_text).getVisibility());
        cameras.findViewById(R.id.iv_max_pic1).performClick();
        Intent full = AppHost.started(cameras, CampMonitorShowActivity.class);
        // The full screen gets the camera's RTSP address and its name as extras.
        assertEquals("rtsp://127.0.0.1:554/openUrl/cam002", full.getStringExtra("url"));
        assertEquals("迎泽中队车库", full.getStringExtra("name"));

        // the full screen, left again within the two seconds before its preview starts, starts none
        ActivityController<CampMonitorShowActivity> shown = Robolectric.buildActivity(CampMonitorShowActivity.class, full).setup();
        shown.get().findViewById(R.id.iv_max_pic1).performClick();
        shown.pause().stop().destroy();
        // Three seconds outlast the two-second delay, so a preview started late would have
        // switched keep-screen-on on by the end of the wait.
        long end = System.currentTimeMillis() + 3000;
        AppHost.waitFor("three seconds", () -> System.currentTimeMillis() > end);
        assertFalse(shown.get().findViewById(R.id.texture_view).getKeepScreenOn());
    }

    @Test
    public void withoutTheRightItSaysSoAndOpensNothing() throws Exception {
        MainActivity main = AppHost.login("user", "123456");
        AppHost.click(main.findViewById(R.id.btnCamp));
        // Waits for the exact refusal text rather than any toast.
        AppHost.waitFor("the refusal", () -> "您没有权限查看营区监控".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
