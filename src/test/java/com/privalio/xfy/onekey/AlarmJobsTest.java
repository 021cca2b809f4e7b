/*
 * Exercises the one-key alarm screens end to end: the ongoing list (OnekeyActivity), the dispatch
 * list (OnekeyDdActivity), new alarm and reinforcement (NewAlarmActivity with its squad, car and
 * map pickers), and history with its report. Helpers open each screen and wait for its first rows,
 * find a row by alarm name, answer child screens such as ConfirmActivity, OneKeyAllotArmer,
 * OnekeyAllotCar and OnekeyMapActivity, and hand their results back to the screen that started
 * them. call() and publish() act on the server directly with the stored login token, acting as
 * another dispatcher, so tests can create or end alarms behind the screens' backs.
 * backWhileTheServerIsSilent repoints the process-wide https.proxyPort and restores it in finally.
 */
package com.privalio.xfy.onekey;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privalio.xfy.AppHost;
import com.privalio.xfy.ConfirmActivity;
import com.privalio.xfy.LoginActivity;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.entity.Alarm;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ongoing alarms, dispatch, new alarm, reinforce and end, history (btnOneKey). */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    /**
     * Runs after every test, so each alarm flow is also held to AppHost's check on API requests.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /**
     * Matches the list's time cell: a four-digit year, two-digit month and day with their unit
     * characters, two spaces, then hh:mm:ss; matches() needs the whole text to fit.
     */
    private static final String TIME = "\\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d:\\d\\d";

    private static OnekeyActivity onekey(MainActivity main) {
        AppHost.click(main.findViewById(R.id.btnOneKey));
        OnekeyActivity onekey = AppHost.next(main, OnekeyActivity.class);
        ListView rows = onekey.findViewById(R.id.lvBattle);
        // Waits on the adapter count, not on laid-out children, so rows may still be unmeasured
        // when this returns.
        AppHost.waitFor("alarms", () -> rows.getAdapter().getCount() > 0);
        return onekey;
    }

    private static OnekeyDdActivity dispatch(MainActivity main) {
        // The dispatch list is reached only through the ongoing list's dispatch box, so this
        // passes through onekey() and its wait first.
        OnekeyActivity onekey = onekey(main);
        AppHost.click(onekey.findViewById(R.id.btnJqingDd));
        OnekeyDdActivity dd = AppHost.next(onekey, OnekeyDdActivity.class);
        ListView rows = dd.findViewById(R.id.lvBattle);
        AppHost.waitFor("alarms", () -> rows.getAdapter().getCount() > 0);
        return dd;
    }

    /** The list row whose alarm has this name, or -1. */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // name goes first in equals, so a row with a null cpname is skipped rather than
            // throwing; if names repeat, the first match wins.
            if (name.equals(((Alarm) list.getAdapter().getItem(i)).getCpname())) {
                return i;
            }
        }
        // Passing -1 on to getView or a click fails there, so tests expecting a row first wait for
        // row(...) >= 0.
        return -1;
    }

    /**
     * Leaves the screen and comes back to it while the server keeps its answers (the network hangs):
     * the list reloads, and no old row stays on show meanwhile.
     */
    private static void backWhileTheServerIsSilent(ActivityController<?> screen, ListView rows) throws IOException {
        // The wait is on the wall clock, not simulated time, giving requests already under way
        // over a second to come back before the proxy is swapped.
        long t = System.currentTimeMillis();
        AppHost.waitFor("the answers on the way", () -> System.currentTimeMillis() > t + 1000);
        String port = System.getProperty("https.proxyPort");
        // The socket is bound on loopback but never accepts, so connections sit in its backlog
        // with no answer; the screen's requests then hang instead of failing.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("https.proxyPort", String.valueOf(silent.getLocalPort()));
            // A full leave-and-return cycle; the reload it triggers cannot finish while the proxy
            // is silent.
            screen.pause().stop().restart().start().resume();
            AppHost.pass(Duration.ofSeconds(1));
            // Zero children means the list was cleared on return instead of keeping the previous
            // rows while it waits.
            assertEquals(0, rows.getChildCount());
        } finally {
            // Resources close before finally runs, so the silent socket is already closed when the
            // proxy port is put back.
            System.setProperty("https.proxyPort", port);
        }
    }

    private static String rowText(ListView list, int i, int id) {
        // A fresh row view from the adapter with no convertView, so it reads position i even when
        // that row is off screen.
        return text(list.getAdapter().getView(i, null, list), id);
    }

    /** Answers the ConfirmActivity the screen opened (23 or nothing), hands it back, returns the question. */
    private static String confirm(Activity from, boolean ok) {
        Intent request = AppHost.started(from, ConfirmActivity.class);
        // The request Intent is replayed into a real ConfirmActivity with setup(), so the dialog's
        // own click handlers set the result code.
        ConfirmActivity c = Robolectric.buildActivity(ConfirmActivity.class, request).setup().get();
        AppHost.click(c.findViewById(ok ? R.id.btnConfirmOk : R.id.btnConfirmCancel));
        assertTrue(c.isFinishing());
        assertEquals(ok ? 23 : Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        // giveBack is the step that returns the dialog's result to from; without it the screen
        // never sees the answer.
        AppHost.giveBack(from, request, c);
        // Read from the same dialog instance after the click, so it is the question the screen
        // asked.
        return text(c, R.id.tvConfirmTitle);
    }

    /** Another dispatcher's request to the server, with the logged-in account's token. */
    private static JSONObject call(String path) throws Exception {
        // The token comes from the preferences the app fills at login, so these calls act as the
        // logged-in account.
        Account account = SharedPreferenceUtils.get(Account.class, RuntimeEnvironment.getApplication(), "user", "account");
        HttpURLConnection c = (HttpURLConnection) new URL("https://alarm.example/api/myNew2/" + path).openConnection();
        c.setRequestProperty("token", account.getToken());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    private static String publish(String name) throws Exception {
        // The name is URL-encoded as UTF-8 because alarm names here are Chinese; cars and grade
        // are fixed, and the new alarm's sid is read from data.sid.
        return call("publishJq.htm?cars=o2-c5;&grade=1&cpname=" + URLEncoder.encode(name, "UTF-8"))
                .getJSONObject("data").getString("sid");
    }

    @Test
    public void theListShowsOngoingAlarmsAndOpensBattleAndHistory() {
        OnekeyActivity onekey = onekey(AppHost.login("admin", "123456"));
        ListView rows = onekey.findViewById(R.id.lvBattle);
        // Found by name rather than position, so other alarms in the list do not matter.
        int i = row(rows, "万达广场");
        assertEquals("火灾等级：二级", rowText(rows, i, R.id.tvAlarmGrade));
        assertTrue(rowText(rows, i, R.id.tvAlarmTime).matches(TIME));
        assertEquals("战斗中", rowText(rows, i, R.id.tvAlarmStatus));
        // An admin sees the dispatch box; the plain-user test below expects GONE.
        assertEquals(View.VISIBLE, onekey.findViewById(R.id.llJqingDd).getVisibility());
        AppHost.click(rows, i);
        // Clicking a row starts the battle screen with the alarm's sid as the "sid" extra.
        assertEquals("a1", AppHost.started(onekey, OnekeyBattleDetail.class).getStringExtra("sid"));
        AppHost.click(onekey.findViewById(R.id.btnTitleBarSetting));
        AppHost.started(onekey, OnekeyHistoryActivity.class);
    }

    @Test
    public void backOnTheListsNoOldRowStaysWhileTheyReload() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnOneKey));
        ActivityController<OnekeyActivity> screen = Robolectric.buildActivity(OnekeyActivity.class,
                AppHost.started(main, OnekeyActivity.class)).setup();
        OnekeyActivity onekey = screen.get();
        ListView rows = onekey.findViewById(R.id.lvBattle);
        // Waits for laid-out children, not just the adapter count, because
        // backWhileTheServerIsSilent asserts on getChildCount.
        AppHost.waitFor("alarms", () -> rows.getChildCount() > 0);
        AppHost.click(onekey.findViewById(R.id.btnTitleBarSetting));
        ActivityController<OnekeyHistoryActivity> history = Robolectric.buildActivity(OnekeyHistoryActivity.class,
                AppHost.started(onekey, OnekeyHistoryActivity.class)).setup();
        ListView ended = history.get().findViewById(R.id.lvAlarm);
        AppHost.waitFor("ended alarms", () -> ended.getChildCount() > 0);
        // History is left and resumed first, then the list under it, each with its own
        // silent-proxy cycle.
        backWhileTheServerIsSilent(history, ended);
        backWhileTheServerIsSilent(screen, rows);
    }

    @Test
    public void withNoOngoingAlarmTheListSaysSo() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        // Ends alarms a1 and a2 on the server before the list is opened, so the list loads with
        // none of them ongoing.
        call("jkendBat.htm?sid=a1");
        call("jkendBat.htm?sid=a2");
        AppHost.click(main.findViewById(R.id.btnOneKey));
        OnekeyActivity onekey = AppHost.next(main, OnekeyActivity.class);
        AppHost.waitFor("the no-alarm text", () -> onekey.findViewById(R.id.tvNoBattle).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPlainUserHasNoDispatchBoxAndNoRightToAnAlarmsReport() {
        OnekeyActivity onekey = onekey(AppHost.login("user", "123456"));
        assertEquals(View.GONE, onekey.findViewById(R.id.llJqingDd).getVisibility());
        AppHost.click(onekey.findViewById(R.id.btnTitleBarSetting));
        OnekeyHistoryActivity history = AppHost.next(onekey, OnekeyHistoryActivity.class);
        ListView rows = history.findViewById(R.id.lvAlarm);
        AppHost.waitFor("ended alarms", () -> row(rows, "太原理工大学图书馆") >= 0);
        AppHost.click(rows, row(rows, "太原理工大学图书馆"));
        OnekeyHistoryDetail detail = AppHost.next(history, OnekeyHistoryDetail.class);
        // The detail closes itself once the server refuses the report; its name field is still
        // readable afterwards.
        AppHost.waitFor("the report's answer 300", detail::isFinishing);
        assertEquals("太原理工大学图书馆", text(detail, R.id.tvName));
        assertEquals("权限不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDispatchListHelpsAndEndsAnAlarm() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        // Publishing through the API makes the alarm exist before the dispatch list loads and
        // gives the test its sid.
        String sid = publish("调度列表火警");
        OnekeyDdActivity dd = dispatch(main);
        ListView rows = dd.findViewById(R.id.lvBattle);
        // Row views are rebuilt from the adapter on each use because the list reloads between
        // steps.
        AppHost.click(rows.getAdapter().getView(row(rows, "调度列表火警"), null, rows).findViewById(R.id.btnHelp));
        // Help opens the new-alarm screen for the existing alarm, passing its sid as the "id"
        // extra.
        assertEquals(sid, AppHost.started(dd, NewAlarmActivity.class).getStringExtra("id"));

        AppHost.click(rows.getAdapter().getView(row(rows, "调度列表火警"), null, rows).findViewById(R.id.btnEnd));
        // Cancelling keeps the alarm: the list reloads and its row is still there.
        assertEquals("确定结束战斗吗？", confirm(dd, false));
        AppHost.waitFor("reload", () -> row(rows, "调度列表火警") >= 0);

        AppHost.click(rows.getAdapter().getView(row(rows, "调度列表火警"), null, rows).findViewById(R.id.btnEnd));
        confirm(dd, true);
        AppHost.waitFor("the end", () -> "警情已结束".equals(ShadowToast.getTextOfLatestToast()));
        // Requiring a non-empty list as well rules out reading a list that is only mid-reload and
        // empty.
        AppHost.waitFor("reload", () -> row(rows, "调度列表火警") < 0 && rows.getAdapter().getCount() > 0);
    }

    @Test
    public void anAlarmEndedElsewhereFailsToEndHere() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        String sid = publish("已在别处结束");
        OnekeyDdActivity dd = dispatch(main);
        ListView rows = dd.findViewById(R.id.lvBattle);
        // The row view is taken before the alarm is ended on the server, so its end button still
        // points at an alarm the server has already closed.
        View row = rows.getAdapter().getView(row(rows, "已在别处结束"), null, rows);
        call("jkendBat.htm?sid=" + sid);
        AppHost.click(row.findViewById(R.id.btnEnd));
        confirm(dd, true);
        AppHost.waitFor("the answer 400404", () -> "警情结束失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        MainActivity main = AppHost.login("admin", "123456");
        // Replaces the saved account with a token the server turns down; the username stays.
        SharedPreferenceUtils.put(main, "user", "account", "{\"username\":\"admin\",\"token\":\"expired\"}");
        AppHost.click(main.findViewById(R.id.btnOneKey));
        OnekeyActivity onekey = AppHost.next(main, OnekeyActivity.class);
        AppHost.waitFor("the answer 600", () -> shadowOf(onekey).peekNextStartedActivity() != null);
        Intent login = AppHost.started(onekey, LoginActivity.class);
        // getFlags must equal exactly these two flags, so any extra flag on the login Intent fails
        // the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void theMapGivesTheOwnPlaceOrATappedOne() {
        OnekeyDdActivity dd = dispatch(AppHost.login("admin", "123456"));
        AppHost.click(dd.findViewById(R.id.btnNewJqing));
        NewAlarmActivity add = AppHost.next(dd, NewAlarmActivity.class);
        // With no map action the picker returns the user's own position.
        String own = place(add, null);
        assertEquals("经度：112.5489\t\t\t\t纬度：37.8706", own);
        // A map tap must give a place different from the own position.
        assertNotEquals(own, place(add, (map) -> AppHost.tap(map.findViewById(R.id.bmapView), 10, 10)));
        // Picks a search result and then taps the map; the later tap decides the place, so the
        // result's coordinates must not be shown.
        String tapped = place(add, (map) -> {
            ((EditText) map.findViewById(R.id.etKeyword)).setText("迎泽公园");
            ListView pois = map.findViewById(R.id.lvResult);
            AppHost.waitFor("places", () -> pois.getAdapter().getCount() > 0);
            AppHost.click(pois, 0);
            AppHost.tap(map.findViewById(R.id.bmapView), 10, 10);
        });
        assertNotEquals("经度：112.5542\t\t\t\t纬度：37.8606", tapped);
        // Unlike picking a search result alone in the publishing test, a tapped place fills
        // neither the name nor the address field.
        assertEquals("", text(add, R.id.etName));
        assertEquals("", text(add, R.id.etPlace));
    }

    /** Picks a place in OnekeyMapActivity (own location unless the map is used), returns what NewAlarm shows. */
    private static String place(NewAlarmActivity add, java.util.function.Consumer<OnekeyMapActivity> onMap) {
        AppHost.click(add.findViewById(R.id.tvLatLng));
        Intent request = AppHost.started(add, OnekeyMapActivity.class);
        OnekeyMapActivity map = Robolectric.buildActivity(OnekeyMapActivity.class, request).setup().get();
        if (onMap != null) {
            onMap.accept(map);
        }
        // The title bar's setting button confirms the pick before its result is handed back.
        AppHost.click(map.findViewById(R.id.btnTitleBarSetting));
        AppHost.giveBack(add, request, map);
        return text(add, R.id.tvLatLng);
    }

    @Test
    public void aPublishedAlarmIsListedReinforcedEndedAndKeptInHistory() {
        MainActivity main = AppHost.login("admin", "123456");
        OnekeyDdActivity dd = dispatch(main);
        AppHost.click(dd.findViewById(R.id.btnNewJqing));
        Intent newRequest = AppHost.started(dd, NewAlarmActivity.class);
        // Built by hand from the request so this same instance can later be handed back to the
        // dispatch list.
        NewAlarmActivity add = Robolectric.buildActivity(NewAlarmActivity.class, newRequest).setup().get();

        // The place from a POI search row, the grade, a squad and its car
        AppHost.click(add.findViewById(R.id.tvLatLng));
        Intent mapRequest = AppHost.started(add, OnekeyMapActivity.class);
        OnekeyMapActivity map = Robolectric.buildActivity(OnekeyMapActivity.class, mapRequest).setup().get();
        ((EditText) map.findViewById(R.id.etKeyword)).setText("迎泽公园");
        ListView pois = map.findViewById(R.id.lvResult);
        AppHost.waitFor("places", () -> pois.getAdapter().getCount() > 0);
        AppHost.click(pois, 0);
        AppHost.click(map.findViewById(R.id.btnTitleBarSetting));
        AppHost.giveBack(add, mapRequest, map);
        assertEquals("迎泽公园", text(add, R.id.etName));
        assertEquals("山西省太原市迎泽区迎泽大街", text(add, R.id.etPlace));
        assertEquals("经度：112.5542\t\t\t\t纬度：37.8606", text(add, R.id.tvLatLng));

        AppHost.click(add.findViewById(R.id.textView1));
        // The grade choice opens as a popup whose content view is a ListView; position 2 is the
        // third entry.
        ListView grades = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppHost.click(grades, 2);
        assertEquals("三级", text(add, R.id.textView1));

        AppHost.click(add.findViewById(R.id.tvSelectZdui));
        allot(add, "万柏林中队");
        // backing out of the squad picker drops the squads picked, and the list shows that
        ListView picked = add.findViewById(R.id.lvArmers);
        AppHost.waitFor("the squad", () -> picked.getChildCount() == 1);
        AppHost.click(add.findViewById(R.id.llZengyuan));
        // Feeds a cancelled result with no data straight to the screen, as when the user backs out
        // of the squad picker.
        shadowOf(add).receiveResult(AppHost.started(add, OneKeyAllotArmer.class), Activity.RESULT_CANCELED, null);
        AppHost.pass(Duration.ofSeconds(1));
        assertEquals(0, picked.getChildCount());
        AppHost.click(add.findViewById(R.id.llZengyuan));
        allot(add, "万柏林中队");
        AppHost.click(add.findViewById(R.id.btnAddNew));
        assertEquals("确定发布警情吗？", confirm(add, true));
        AppHost.waitFor("published", add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        // Hands the finished screen back to the dispatch list so it receives the publish result.
        AppHost.giveBack(dd, newRequest, add);

        // It is listed
        ListView rows = onekey(main).findViewById(R.id.lvBattle);
        AppHost.waitFor("the new alarm", () -> row(rows, "迎泽公园") >= 0);
        assertEquals("火灾等级：三级", rowText(rows, row(rows, "迎泽公园"), R.id.tvAlarmGrade));

        // Reinforced from the dispatch list's help, then ended there
        ListView ddRows = dd.findViewById(R.id.lvBattle);
        AppHost.waitFor("the new alarm", () -> row(ddRows, "迎泽公园") >= 0);
        NewAlarmActivity help = help(dd, ddRows);
        // The alarm starts with the one squad allotted when it was published.
        assertEquals(1, ((ListView) help.findViewById(R.id.lvArmers)).getAdapter().getCount());
        allot(help, "晋源小型消防站");
        AppHost.waitFor("reinforced", help::isFinishing);
        assertEquals("增援成功", ShadowToast.getTextOfLatestToast());

        NewAlarmActivity end = help(dd, ddRows);
        ListView squads = end.findViewById(R.id.lvArmers);
        // The reinforcing squad is the second row; waiting for its car text makes sure cars have
        // loaded before the end is pressed.
        AppHost.waitFor("two squads' cars", () -> squads.getAdapter().getCount() == 2
                && "水罐车/".equals(text(squads.getAdapter().getView(1, null, squads), R.id.tvAllotCars)));
        // Pops the screen's queue of started activities, so the next one read is what the end
        // button starts.
        shadowOf(end).getNextStartedActivity();
        AppHost.click(end.findViewById(R.id.btnEnd));
        confirm(end, true);
        AppHost.waitFor("ended", end::isFinishing);
        assertEquals("警情已结束", ShadowToast.getTextOfLatestToast());

        // Kept in history with its report
        OnekeyActivity onekey = onekey(main);
        AppHost.click(onekey.findViewById(R.id.btnTitleBarSetting));
        OnekeyHistoryActivity history = AppHost.next(onekey, OnekeyHistoryActivity.class);
        ListView ended = history.findViewById(R.id.lvAlarm);
        AppHost.waitFor("the ended alarm", () -> row(ended, "迎泽公园") >= 0);
        assertEquals("已结束", rowText(ended, row(ended, "迎泽公园"), R.id.tvAlarmStatus));
        AppHost.click(ended, row(ended, "迎泽公园"));
        OnekeyHistoryDetail detail = AppHost.next(history, OnekeyHistoryDetail.class);
        ListView report = detail.findViewById(R.id.lvArmer);
        AppHost.waitFor("the report", () -> report.getAdapter().getCount() == 2);
        assertEquals("三级", text(detail, R.id.tvGrade));
        // The report formats the position with spaces where the new-alarm screen uses tabs.
        assertEquals("经度：112.5542    纬度：37.8606", text(detail, R.id.tvLatLng));
        View first = report.getAdapter().getView(0, null, report);
        assertEquals("万柏林中队", text(first, R.id.tvGotOname));
        // The end time uses dashes and one space, unlike the list's TIME format.
        assertTrue(text(first, R.id.tvEndTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Opens NewAlarmActivity from the dispatch list's help on the new alarm, its details loaded. */
    private static NewAlarmActivity help(OnekeyDdActivity dd, ListView rows) {
        AppHost.click(rows.getAdapter().getView(row(rows, "迎泽公园"), null, rows).findViewById(R.id.btnHelp));
        NewAlarmActivity help = AppHost.next(dd, NewAlarmActivity.class);
        AppHost.waitFor("the alarm", () -> "迎泽公园".equals(text(help, R.id.etName)));
        return help;
    }

    /** Answers the OneKeyAllotArmer that the screen opened: the squad's first car. */
    private static void allot(Activity from, String squad) {
        Intent request = AppHost.started(from, OneKeyAllotArmer.class);
        OneKeyAllotArmer armers = Robolectric.buildActivity(OneKeyAllotArmer.class, request).setup().get();
        ListView squads = armers.findViewById(R.id.lvArmer);
        AppHost.waitFor("squads", () -> squads.getAdapter().getCount() > 0);
        int i = 0;
        // The squad must be listed; an unlisted name runs i past the adapter's rows.
        while (!squad.equals(text(squads.getAdapter().getView(i, null, squads), R.id.tvArmerName))) {
            i++;
        }
        AppHost.click(squads, i);
        Intent carRequest = AppHost.started(armers, OnekeyAllotCar.class);
        OnekeyAllotCar cars = Robolectric.buildActivity(OnekeyAllotCar.class, carRequest).setup().get();
        ListView carRows = cars.findViewById(R.id.lvCar);
        AppHost.waitFor("cars", () -> carRows.getAdapter().getCount() > 0);
        // Ticks only the first car of the chosen squad.
        AppHost.click(carRows.getAdapter().getView(0, null, carRows).findViewById(R.id.chkCarselected));
        AppHost.click(cars.findViewById(R.id.btnTitleBarSetting));
        // Results go back innermost first: the car picker to the squad picker, then the squad
        // picker to the caller.
        AppHost.giveBack(armers, carRequest, cars);
        AppHost.click(armers.findViewById(R.id.btnTitleBarSetting));
        AppHost.giveBack(from, request, armers);
    }
}
