/*
 * Robolectric tests of the water-source screen: each test logs in through the main screen, opens
 * WaterActivity from the intent that screen started, and drives its map, search box, result list
 * and back key. Outcomes are read from the Marker overlays on the map, the list adapter, the map
 * centre and the activities started next. One test controls location permissions and delivers the
 * permission result itself. Another sets system properties for a position and clears them before
 * it returns.
 */
package com.privalio.xfy.water;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Water sources around the user, their detail and their search. */
@RunWith(RobolectricTestRunner.class)
public class WaterJobsTest {

    /**
     * Runs after every test, so a test that passes its own checks still fails when the host
     * recorded an API request sent in clear.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /**
     * Fully sets up the activity and returns only once at least one marker is drawn, so callers
     * never see the map before the first list of sources arrives.
     */
    private static ActivityController<WaterActivity> open() {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnWater));
        ActivityController<WaterActivity> c = Robolectric.buildActivity(WaterActivity.class,
                AppHost.started(main, WaterActivity.class)).setup();
        MapView map = c.get().findViewById(R.id.bmapView);
        AppHost.waitFor("markers", () -> markers(map) > 0);
        return c;
    }

    /**
     * Counts only Marker overlays; any other overlay on the map is ignored, so an empty map gives
     * 0.
     */
    private static int markers(MapView map) {
        int n = 0;
        for (Overlay o : map.getMap().getOverlays()) {
            n += o instanceof Marker ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aMarkerOfTheSourcesAroundOpensItsDetailAndItsNavigation() throws Exception {
        WaterActivity water = open().get();
        // w1 and w3 lie 170 m apart and form one cluster at zoom 15; w2 stands alone
        assertEquals(2, markers(water.findViewById(R.id.bmapView)));
        // Tapping at w2's coordinates hits its lone marker, which opens the detail of that one
        // source.
        AppHost.tap(water.findViewById(R.id.bmapView), new LatLng(37.869, 112.547));
        WaterDetailActivity detail = AppHost.next(water, WaterDetailActivity.class);
        assertEquals("TY-SY-002", text(detail, R.id.tvCode));
        assertEquals("迎泽大街77号万达广场北门", text(detail, R.id.tvPosition));
        assertEquals("37.869", text(detail, R.id.tvLat));
        detail.findViewById(R.id.llNav).performClick();
        // The navigation intent puts latitude before longitude in its location parameter.
        Intent nav = shadowOf(detail).getNextStartedActivity();
        assertEquals("baidumap://map/navi?location=37.869,112.547", nav.getDataString());
    }

    @Test
    public void aSearchListsItsSourcesCentresARowAndBackReturnsToTheMapThenLeaves() throws Exception {
        ActivityController<WaterActivity> c = open();
        WaterActivity water = c.get();
        MapView map = water.findViewById(R.id.bmapView);
        ListView results = water.findViewById(R.id.lvWaterSearch);
        // no result: the map is emptied and the search panel stays
        ((EditText) water.findViewById(R.id.etSearch)).setText("无此水源");
        water.findViewById(R.id.btnSearch).performClick();
        // An empty result shows up as a map with no markers, not as an empty list.
        AppHost.waitFor("no result", () -> markers(map) == 0);
        assertTrue(water.findViewById(R.id.water_search).isShown());
        ((EditText) water.findViewById(R.id.etSearch)).setText("TY-SY-002");
        water.findViewById(R.id.btnSearch).performClick();
        AppHost.waitFor("results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        // Clicking row 0 must move the map centre to that source's coordinates, to within 1e-9
        // degrees.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertEquals(37.869, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(112.547, map.getMap().getMapStatus().target.longitude, 1e-9);
        assertTrue(map.isShown());
        // the source found has its own marker, not one clustered with the earlier items
        AppHost.tap(map, new LatLng(37.869, 112.547));
        WaterDetailActivity detail = AppHost.next(water, WaterDetailActivity.class);
        assertEquals("TY-SY-002", text(detail, R.id.tvCode));

        // The first back does not leave: the controller ends up holding a new activity instance,
        // which is why the test waits for the instance to change.
        water.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.waitFor("the map again", () -> c.get() != water);
        WaterActivity again = c.get();
        assertTrue(again.findViewById(R.id.water_search).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.lvWaterSearch).getVisibility());
        // On the rebuilt screen, with the search panel shown and no result list, a second back
        // finishes the activity.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    /**
     * Same permission set and order as passed back below; four entries, matched by four grant
     * results.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE};

    @Test
    public void theSourcesAroundAFixAfterASearchReplaceItsListAndMarkers() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        // Denying fine location before the screen opens makes it ask for permissions instead of
        // locating at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.click(main.findViewById(R.id.btnWater));
        WaterActivity water = AppHost.next(main, WaterActivity.class);
        MapView map = water.findViewById(R.id.bmapView);
        ListView results = water.findViewById(R.id.lvWaterSearch);
        // the location is asked for; the search comes first
        assertEquals(11, shadowOf(water).getLastRequestedPermission().requestCode);
        // Drops the intents started so far from the shadow's queue.
        shadowOf(water).clearNextStartedActivities();
        ((EditText) water.findViewById(R.id.etSearch)).setText("TY-SY-002");
        water.findViewById(R.id.btnSearch).performClick();
        AppHost.waitFor("results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getCount());
        assertEquals(1, markers(map));

        // then the location is allowed and its fix finds w1, w2 and w3
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Request code 11 must match the one checked above, or the result is not the activity's
        // own request.
        water.onRequestPermissionsResult(11, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED,
            PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waiting on the adapter count, not on visibility, because the list is already visible
        // from the search.
        AppHost.waitFor("the sources around", () -> results.getAdapter().getCount() == 3);
        assertEquals(3, results.getCount());
        // Row 1 holds w2, so the fix lists the sources in the order w1, w2, w3.
        assertEquals("TY-SY-002", text(results.getAdapter().getView(1, null, results), R.id.tvCode));
        // Three sources give two markers, since w1 and w3 still cluster.
        assertEquals(2, markers(map));
        AppHost.tap(map, new LatLng(37.869, 112.547));
        WaterDetailActivity detail = AppHost.next(water, WaterDetailActivity.class);
        assertEquals("TY-SY-002", text(detail, R.id.tvCode));
    }

    @Test
    public void aFixAfterTheScreenIsLeftDoesNotReachItsMap() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnWater));
        // Built without setup(), so open()'s wait for markers is skipped and the location client
        // may not have reported yet.
        ActivityController<WaterActivity> c = Robolectric.buildActivity(WaterActivity.class,
                AppHost.started(main, WaterActivity.class)).create().start().resume();
        MapView map = c.get().findViewById(R.id.bmapView);
        // the user stands by w2 and leaves before the location client reports
        System.setProperty("location.lat", "37.869");
        System.setProperty("location.lng", "112.547");
        try {
            c.pause().stop().destroy();
            // Lets two seconds of queued work run after destroy, which is when a late fix would
            // arrive.
            AppHost.pass(Duration.ofSeconds(2));
        } finally {
            // Cleared in finally so later tests never see this position, even when destroy throws.
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
        // The centre stays at a point that is not w2's, so the fix reported after destroy did not
        // recentre the map.
        assertEquals(37.8706, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(112.5489, map.getMap().getMapStatus().target.longitude, 1e-9);
    }
}
