/*
 * Exercises OnekeyBattleDetail, the battle screen for the ongoing alarm a1, and the tools it
 * opens. Each test reaches the screen as a user does: opening() logs in, opens the ongoing list
 * and clicks that alarm's row, and battleScreen() replays the resulting Intent into a controller
 * and waits until the alarm's name is shown. Map content is read back from the map's overlays,
 * markers told apart by the "type" in their extra info and the search range taken from the circle.
 * Child screens are followed with AppHost.next or, where a result must come back, built from the
 * request and handed back with giveBack.
 */
package com.privalio.xfy.onekey;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.ImportDialogActivity;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.PanoramaActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.car.CarDialogActivity;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.entity.Car;
import com.privalio.xfy.entity.CarOrZd;
import com.privalio.xfy.entity.UnworkGroupCar;
import com.privalio.xfy.entity.Water;
import com.privalio.xfy.water.WaterDetailActivity;
import com.joanzapata.pdfview.PDFView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Battle command around the ongoing alarm 万达广场 (a1), entered from its row in OnekeyActivity. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {

    /**
     * Runs after every test, so each battle flow is also held to AppHost's check on API requests.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    private static OnekeyBattleDetail battle(String user) {
        // Returns only the activity; tests that drive the lifecycle use battleScreen instead.
        return battleScreen(user).get();
    }

    private static ActivityController<OnekeyBattleDetail> battleScreen(String user) {
        ActivityController<OnekeyBattleDetail> screen = Robolectric.buildActivity(OnekeyBattleDetail.class, opening(user))
                .setup();
        OnekeyBattleDetail d = screen.get();
        // The name appears only once the alarm detail has loaded, so returned screens are past
        // their first load.
        AppHost.waitFor("the alarm", () -> text(d, R.id.tvName).length() > 0);
        return screen;
    }

    /** The Intent by which the row of 万达广场 opens the battle screen. */
    private static Intent opening(String user) {
        MainActivity main = AppHost.login(user, "123456");
        AppHost.click(main.findViewById(R.id.btnOneKey));
        OnekeyActivity onekey = AppHost.next(main, OnekeyActivity.class);
        ListView rows = onekey.findViewById(R.id.lvBattle);
        AppHost.waitFor("alarms", () -> rows.getAdapter().getCount() > 0);
        // Found by name; the alarm must be listed, or the loop runs past the last row.
        int row = 0;
        while (!"万达广场".equals(((Alarm) rows.getAdapter().getItem(row)).getCpname())) {
            row++;
        }
        AppHost.click(rows, row);
        // The Intent is returned rather than a screen so callers can build the activity under
        // conditions they choose, such as a silent proxy.
        return AppHost.started(onekey, OnekeyBattleDetail.class);
    }

    private static MapView map(OnekeyBattleDetail d) {
        return d.findViewById(R.id.bmapView);
    }

    /** The markers whose extra info has this type ("hd" fire, "zddw", "sy", "zd", "zls"). */
    private static List<Marker> markers(OnekeyBattleDetail d, String type) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : map(d).getMap().getOverlays()) {
            // Non-markers and markers without extra info are skipped.
            if (o instanceof Marker && ((Marker) o).getExtraInfo() != null
                    && type.equals(((Marker) o).getExtraInfo().getString("type"))) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    private static int radius(OnekeyBattleDetail d) {
        for (Overlay o : map(d).getMap().getOverlays()) {
            if (o instanceof Circle) {
                // Only the first Circle counts; with no circle on the map the result is 0.
                return ((Circle) o).getRadius();
            }
        }
        return 0;
    }

    /** Pulls the drawer up by its handle and lets its animation run. */
    private static void openDrawer(OnekeyBattleDetail d) {
        d.findViewById(R.id.handle).performClick();
        AppHost.pass(Duration.ofSeconds(1));
    }

    /** The drawer's rows as "squad: cars". */
    private static List<String> squads(OnekeyBattleDetail d) {
        ListView lv = d.findViewById(R.id.lvArmer);
        List<String> rows = new ArrayList<>();
        // Reads laid-out children, so only rows on screen are listed and the drawer must be open.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View cars = lv.getChildAt(i).findViewById(R.id.tvAllotCars);
            // A hidden cars cell gives empty text, so a squad whose cars are not shown reads
            // "迎泽中队: ", and "迎泽中队: 水罐车/泡沫车/" once they are.
            rows.add(text(lv.getChildAt(i), R.id.tvArmerName) + ": " + (cars.isShown() ? text(cars, cars.getId()) : ""));
        }
        return rows;
    }

    @Test
    public void theMapCentresOnTheAlarmAndTheDrawerListsItsSquadsWithTheirCars() {
        OnekeyBattleDetail d = battle("admin");
        assertEquals("太原市迎泽区迎泽大街77号", text(d, R.id.tvPlace));
        assertEquals("3层", text(d, R.id.tvLouceng));
        assertEquals("二级", text(d, R.id.tvGrade));
        assertEquals("经度：112.5495    纬度：37.8712", text(d, R.id.tvLatLng));
        MapStatus s = map(d).getMap().getMapStatus();
        // The map is centred on the alarm's coordinates within 1e-9.
        assertEquals(37.8712, s.target.latitude, 1e-9);
        assertEquals(112.5495, s.target.longitude, 1e-9);
        assertEquals(s.target.latitude, markers(d, "hd").get(0).getPosition().latitude, 1e-9);
        // The range circle starts at 500 m.
        assertEquals(500, radius(d));

        openDrawer(d);
        // Each car name is followed by a slash, so the second row ending in "/" means its cars
        // have loaded.
        AppHost.waitFor("the squads' cars", () -> squads(d).size() >= 2 && squads(d).get(1).endsWith("/"));
        assertEquals("迎泽中队: 水罐车/泡沫车/", squads(d).get(0));
        assertEquals("特勤一中队: 登高平台车/", squads(d).get(1));
    }

    @Test
    public void beforeTheAlarmHasComeItsToolsWaitForIt() throws Exception {
        Intent opening = opening("admin");
        String port = System.getProperty("https.proxyPort");
        // The loopback socket never accepts, so the alarm request hangs and the screen stays
        // unloaded for these clicks.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            OnekeyBattleDetail d = Robolectric.buildActivity(OnekeyBattleDetail.class, opening).setup().get();
            AppHost.click(d.findViewById(R.id.llWater));
            assertEquals("警情未加载", ShadowToast.getTextOfLatestToast());
            AppHost.click(d.findViewById(R.id.ivPanorama));
            AppHost.click(d.findViewById(R.id.rbtnRangeTwo));
            // The range radio still checks even though no query can run yet.
            assertTrue(((RadioButton) d.findViewById(R.id.rbtnRangeTwo)).isChecked());
            // Neither the panorama nor the range click may start a screen before the alarm
            // arrives.
            assertNull(shadowOf(d).getNextStartedActivity());
            assertEquals("", text(d, R.id.tvName));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void leavingTheBattleStopsItsLocationAndReleasesItsMap() {
        ActivityController<OnekeyBattleDetail> screen = battleScreen("admin");
        OnekeyBattleDetail d = screen.get();
        // mLocationClient is read straight from the activity; it runs while the screen is shown.
        assertTrue(d.mLocationClient.isStarted());
        screen.pause().stop().destroy();
        assertFalse(d.mLocationClient.isStarted());
        // Destroy also clears the map's overlays.
        assertTrue(map(d).getMap().getOverlays().isEmpty());
    }

    @Test
    public void rangeRadiosRedrawTheCircleAndRepeatTheQueryTrafficTogglesRouteSendsTheMapIntent() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.llWater));
        AppHost.waitFor("water within 500 m", () -> markers(d, "sy").size() == 3);
        AppHost.click(d.findViewById(R.id.rbtnRangeTwo));
        // The circle is redrawn at the new radius at once, before the repeated query answers.
        assertEquals(1000, radius(d));
        // The wider range finds one more water source: 4 instead of 3.
        AppHost.waitFor("water within 1 km", () -> markers(d, "sy").size() == 4);

        AppHost.click(d.findViewById(R.id.llCityMap));
        assertTrue(map(d).getMap().isTrafficEnabled());
        AppHost.click(d.findViewById(R.id.llCityMap));
        assertTrue(!map(d).getMap().isTrafficEnabled());

        AppHost.click(d.findViewById(R.id.llLine));
        Intent route = shadowOf(d).getNextStartedActivity();
        // The destination is the alarm's latitude and longitude; the origin is left empty.
        assertEquals("baidumap://map/direction?region=beijing&origin=&destination=37.8712,112.5495&mode=driving",
                route.getDataString());
    }

    @Test
    public void aKeyUnitInRangeOpensItsDialogWithNameAndPosition() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.llDanwei));
        AppHost.waitFor("key units", () -> markers(d, "zddw").size() == 1);
        // Tapping at the marker's position opens the key unit's dialog.
        AppHost.tap(map(d), markers(d, "zddw").get(0).getPosition());
        ImportDialogActivity unit = AppHost.next(d, ImportDialogActivity.class);
        assertEquals("万达广场", text(unit, R.id.tvName));
        assertEquals("经度：112.55    纬度：37.8714", text(unit, R.id.tvLatLng));
    }

    @Test
    public void aWaterSourceInRangeOpensItsDetail() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.llWater));
        AppHost.waitFor("water", () -> markers(d, "sy").size() == 3);
        AppHost.tap(map(d), markers(d, "sy").get(1).getPosition());
        Intent detail = AppHost.started(d, WaterDetailActivity.class);
        // The Water object travels as "data" inside the Intent's "data" bundle.
        assertEquals("TY-SY-002", ((Water) detail.getBundleExtra("data").getSerializable("data")).getCode());
    }

    @Test
    public void aSquadOpensItsDialogWithItsCarsOnCall() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.tvZd));
        // Waits for all seven squad markers; index 4 is the squad checked below.
        AppHost.waitFor("all squads", () -> markers(d, "zd").size() == 7);
        AppHost.tap(map(d), markers(d, "zd").get(4).getPosition());
        OnekeyOrgDialog org = AppHost.next(d, OnekeyOrgDialog.class);
        assertEquals("特勤一中队", text(org, R.id.tvOrgName));
        // Status and cars load after the dialog opens, so the test waits for them.
        AppHost.waitFor("its cars", () -> "已出警".equals(text(org, R.id.tvStatus)));
        ListView cars = org.findViewById(R.id.lvCars);
        AppHost.waitFor("rows", () -> cars.getChildCount() > 0);
        assertEquals("登高平台车", text(cars.getChildAt(0), R.id.tvCarName));
        assertEquals("出警1辆", text(cars.getChildAt(0), R.id.tvNumber));
    }

    @Test
    public void workingCarsAreRefreshedEvery20SecondsAndOpenTheCarDialog() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.tvWorkCar));
        AppHost.waitFor("working cars", () -> markers(d, "zls").size() >= 3);
        // Kept to compare identity after the refresh.
        Marker first = markers(d, "zls").get(0);
        AppHost.pass(Duration.ofSeconds(20));
        // After 20 s of simulated time the markers are rebuilt: the first is a different object,
        // not just moved.
        AppHost.waitFor("the refresh", () -> markers(d, "zls").size() >= 3 && markers(d, "zls").get(0) != first);
        AppHost.tap(map(d), markers(d, "zls").get(0).getPosition());
        Intent car = AppHost.started(d, CarDialogActivity.class);
        assertEquals("晋A·F0001", ((Car) car.getSerializableExtra("data")).getLicense_plate_number());
        // The car dialog receives the Car as "data" and type 1.
        assertEquals(1, car.getIntExtra("type", 0));
    }

    @Test
    public void thePanoramaButtonAndTheFireMarkerShowThePanoramaAtTheAlarm() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.ivPanorama));
        PanoramaActivity p = AppHost.next(d, PanoramaActivity.class);
        assertTrue(p.findViewById(R.id.panorama).getContentDescription().toString()
                .startsWith("全景 经度：112.5495 纬度：37.8712"));
        AppHost.tap(map(d), markers(d, "hd").get(0).getPosition());
        Intent again = AppHost.started(d, PanoramaActivity.class);
        // The fire marker starts the panorama with the alarm's coordinates as double extras.
        assertEquals(37.8712, again.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(112.5495, again.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void standbyCarTypesExpandToTheirSquads() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.tvWaitCar));
        OnekeyUnworkCar u = AppHost.next(d, OnekeyUnworkCar.class);
        ListView types = u.findViewById(R.id.expandableListView1);
        AppHost.waitFor("car types", () -> types.getChildCount() > 0);
        int i = 0;
        // The car type must be present, or the loop runs past the last group.
        while (!"泡沫车".equals(((UnworkGroupCar) types.getAdapter().getItem(i)).getType())) {
            i++;
        }
        View group = types.getChildAt(i);
        assertEquals("共1辆", text(group, R.id.tvNum));
        ListView squads = group.findViewById(R.id.noScrollListView1);
        // A group's squads stay hidden until its dropdown is clicked.
        assertTrue(!squads.isShown());
        AppHost.click(group.findViewById(R.id.ivDropdownOrUp));
        AppHost.waitFor("its squads", () -> squads.isShown() && squads.getChildCount() == 1);
        assertEquals("小店中队", text(squads.getChildAt(0), R.id.tvOrgName));
        assertEquals("待命0辆\t\t维修1辆", text(squads.getChildAt(0), R.id.tvDmAndWxNum));
    }

    @Test
    public void aSquadFoundByCarTypeReinforcesTheAlarm() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.tvCarToZd));
        // Built from the request so its result can later be handed back to the battle screen.
        Intent request = AppHost.started(d, OnekeySearch.class);
        OnekeySearch search = Robolectric.buildActivity(OnekeySearch.class, request).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("水罐车");
        AppHost.click(search.findViewById(R.id.btnSearch));
        ListView rows = search.findViewById(R.id.lvCarsOrZd);
        AppHost.waitFor("squads with that type", () -> rows.getChildCount() > 0);
        int i = 0;
        while (!"小店中队".equals(((CarOrZd) rows.getAdapter().getItem(i)).getOname())) {
            i++;
        }
        AppHost.click(rows.getChildAt(i).findViewById(R.id.tvHelp));
        OnekeyHelpActivity help = AppHost.next(search, OnekeyHelpActivity.class);
        ListView cars = help.findViewById(R.id.nslvCars);
        AppHost.waitFor("its standby cars", () -> cars.getChildCount() == 1);
        AppHost.click(cars.getChildAt(0).findViewById(R.id.chkCarselected));
        AppHost.click(help.findViewById(R.id.btnConfirm));
        AppHost.waitFor("the reinforcement", help::isFinishing);
        assertEquals("增援成功", ShadowToast.getTextOfLatestToast());

        // The search screen is finished by hand, then handed back so the battle screen gets its
        // result; the drawer then shows the new squad.
        search.finish();
        AppHost.giveBack(d, request, search);
        openDrawer(d);
        // The new squad shows with the car ticked in the help screen.
        AppHost.waitFor("the new squad in the drawer", () -> squads(d).contains("小店中队: 水罐车/"));
    }

    @Test
    public void aPlainUserFindsASquadByNameButMayNotReinforce() {
        OnekeyBattleDetail d = battle("user");
        AppHost.click(d.findViewById(R.id.tvZdToCar));
        OnekeySearch search = AppHost.next(d, OnekeySearch.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText("迎泽");
        AppHost.click(search.findViewById(R.id.btnSearch));
        ListView rows = search.findViewById(R.id.lvCarsOrZd);
        AppHost.waitFor("the squad", () -> rows.getChildCount() == 1);
        // The partial name finds the one squad.
        assertEquals("迎泽中队", text(rows.getChildAt(0), R.id.tvCarOrZd));
        AppHost.click(rows.getChildAt(0).findViewById(R.id.tvHelp));
        assertEquals("权限不足,无法增援", ShadowToast.getTextOfLatestToast());
        // Refused on the spot: the search screen starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void thePlansOfTheAlarmsUnitOpenAsPdf() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.llYuan));
        OnekeyYuanActivity plans = AppHost.next(d, OnekeyYuanActivity.class);
        ListView rows = plans.findViewById(R.id.listView1);
        AppHost.waitFor("the unit's plans", () -> rows.getChildCount() == 2);
        assertEquals("万达广场灭火救援预案", text(rows.getChildAt(0), R.id.tvName));
        AppHost.click(rows, 0);
        OnekeyYuanDetail plan = AppHost.next(plans, OnekeyYuanDetail.class);
        PDFView pdf = plan.findViewById(R.id.pdfview);
        // The PDF view's text is polled until it reports a page count, since loading continues
        // after the screen opens.
        AppHost.waitFor("the PDF", () -> pdf.getText() != null && pdf.getText().contains("pages"));
        assertEquals("PDF temp.pdf: 3 pages, page 1", pdf.getText());
    }

    @Test
    public void withoutAUnitNameAllPlansAreListed() {
        AppHost.login("admin", "123456");
        // Built with no Intent, so no unit name is passed and every plan is listed.
        OnekeyYuanActivity plans = Robolectric.buildActivity(OnekeyYuanActivity.class).setup().get();
        ListView rows = plans.findViewById(R.id.listView1);
        AppHost.waitFor("all plans", () -> rows.getAdapter().getCount() == 6);
    }

    @Test
    public void theDangerousGoodsAreListed() {
        OnekeyBattleDetail d = battle("admin");
        AppHost.click(d.findViewById(R.id.llDanger));
        OnekeyDangerActivity goods = AppHost.next(d, OnekeyDangerActivity.class);
        ListView rows = goods.findViewById(R.id.lvDanger);
        // Four goods rows are shown, so the empty-state text stays hidden.
        AppHost.waitFor("the goods", () -> rows.getChildCount() == 4);
        assertEquals("液化石油气", text(rows.getChildAt(0), R.id.tvName));
        assertEquals("易燃气体", text(rows.getChildAt(0), R.id.tvType));
        assertEquals(View.GONE, goods.findViewById(R.id.tvEmpty).getVisibility());
    }
}
