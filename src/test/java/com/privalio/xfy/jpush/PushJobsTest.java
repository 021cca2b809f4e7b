/*
 * Drives the app's handling of push-client broadcasts end to end under Robolectric. Each test logs
 * in through AppHost, then push() delivers a received or opened notification whose extra JSON
 * names an alarm (sid, bid) or an article (aid), and the test follows the screen it leads to.
 * Alarm tests watch the ringtone through ShadowMediaPlayer and the squads list and map overlays of
 * JpushJqingActivity, then read the server's record back with fetch(). One test repoints the
 * process-wide https.proxyPort property and restores it in finally.
 */
package com.privalio.xfy.jpush;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.entity.Account;
import com.privalio.xfy.utils.SharedPreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Pushes delivered as the push client broadcasts them: an alarm and an article. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Runs after every test, pass or fail, so each push flow is also held to AppHost's check on
     * API requests.
     */
    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /**
     * The category is the app's package and the JSON goes in JPushInterface.EXTRA_EXTRA; idling
     * the main looper afterwards runs the receivers and what they post before the caller asserts.
     */
    private static void push(String action, String extra) {
        Intent push = new Intent(action);
        push.addCategory("com.privalio.xfy");
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the server answers for the URL, through the same proxy setting as the app. */
    private static String fetch(String url, String token) throws Exception {
        // The token travels in a header named "token"; the article test sends an empty one.
        // Connection or HTTP failures surface from getInputStream as exceptions and fail the test.
        URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("token", token);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        // The body is buffered whole and decoded once as UTF-8, so multi-byte characters split
        // across reads stay intact.
        return out.toString("UTF-8");
    }

    /**
     * Builds a fresh row with a null convertView, so it reads position i even before the list has
     * laid out its children.
     */
    private static String row(ListView list, int i, int id) {
        return text(list.getAdapter().getView(i, null, list), id);
    }

    @Test
    public void aPushedAlarmRingsShowsTheAlarmAndIsAccepted() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded in creation order: index 0 is the
        // first push's ringtone, index 1 the second's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // Gives the default alarm ringtone a 3000 ms duration and zero preparation delay, so it
        // starts at once; the 3 s length is why passing 4 s below reaches PLAYBACK_COMPLETED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        String alarm = "{\"sid\":\"a1\",\"bid\":\"b2\"}";
        // refused: the sound plays once through (3 s) and ends
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, alarm);
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, alarm);
        // Refusing does not cut the sound; the first player plays its 3 s to the end, unlike the
        // accepted alarm's player, which reaches END.
        AppHost.click(AppHost.next(main, JpushJqingActivity.class).findViewById(R.id.btnRefuse));
        AppHost.pass(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sounds.get(0).getState());

        // the next push rings again; accepting it stops its sound
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, alarm);
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, alarm);
        JpushJqingActivity screen = AppHost.next(main, JpushJqingActivity.class);
        ListView squads = screen.findViewById(R.id.lvArmer);
        // Squads and their cars arrive separately, so the wait also needs both rows' car text, not
        // just two rows.
        AppHost.waitFor("squads with their cars", () -> squads.getAdapter().getCount() == 2
                && !row(squads, 0, R.id.tvAllotCars).isEmpty() && !row(squads, 1, R.id.tvAllotCars).isEmpty());
        assertEquals("万达广场", text(screen, R.id.tvName));
        assertEquals("迎泽中队", row(squads, 0, R.id.tvArmerName));
        assertEquals("水罐车/泡沫车/", row(squads, 0, R.id.tvAllotCars));
        assertEquals("登高平台车/", row(squads, 1, R.id.tvAllotCars));
        MapView map = screen.findViewById(R.id.bmapView);
        AppHost.waitFor("the fire and the user on the map", () -> map.getMap().getOverlays().size() == 2);
        List<String> points = new ArrayList<>();
        for (Overlay o : map.getMap().getOverlays()) {
            // Double's own formatting turns 37.8712 and 112.5495 into "37.8712,112.5495", so
            // positions can be matched as strings.
            points.add(((Marker) o).getPosition().latitude + "," + ((Marker) o).getPosition().longitude);
        }
        // The markers are the fire and the user; only their presence is checked, not their order.
        assertTrue(points.toString(), points.contains("37.8712,112.5495") && points.contains("37.8706,112.5489"));

        AppHost.click(screen.findViewById(R.id.btnAccept));
        AppHost.waitFor("the acceptance", screen::isFinishing);
        assertEquals("接警成功", ShadowToast.getTextOfLatestToast());
        // Accepting stops and releases the second player, so it ends in END rather than
        // PLAYBACK_COMPLETED.
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(1).getState());
        String token = SharedPreferenceUtils.get(Account.class, main, "user", "account").getToken();
        // Reads the alarm back to prove the acceptance was stored: the squad at index 1 of orgList
        // must carry the pushed bid "b2" and a non-empty gotTime.
        JSONObject squad = new JSONObject(fetch("https://api.example/api/myNew2/getIngAlarmByid.htm?city=taiyuan&sid=a1", token))
                .getJSONObject("data").getJSONArray("orgList").getJSONObject(1);
        assertEquals("b2", squad.getString("bid"));
        assertFalse(squad.getString("gotTime").isEmpty());
    }

    @Test
    public void aLeftAlarmScreenLetsGoOfItsMapAndItsLocation() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        String alarm = "{\"sid\":\"a1\",\"bid\":\"b2\"}";
        // left before the location client reports: no fix reaches the map
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, alarm);
        ActivityController<JpushJqingActivity> c = Robolectric.buildActivity(JpushJqingActivity.class,
                AppHost.started(main, JpushJqingActivity.class)).create().start().resume();
        MapView map = c.get().findViewById(R.id.bmapView);
        c.pause().stop().destroy();
        AppHost.pass(Duration.ofSeconds(2));
        // Zero overlays shows nothing late was drawn onto the destroyed screen's map.
        assertEquals(0, map.getMap().getOverlays().size());

        // left with the fire and the user on the map: the map lets them go
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, alarm);
        // setup() takes the screen all the way to visible, so this time the markers get time to
        // appear before it is left.
        c = Robolectric.buildActivity(JpushJqingActivity.class, AppHost.started(main, JpushJqingActivity.class)).setup();
        MapView shown = c.get().findViewById(R.id.bmapView);
        AppHost.waitFor("the fire and the user on the map", () -> shown.getMap().getOverlays().size() == 2);
        AppHost.click(c.get().findViewById(R.id.btnRefuse));
        c.pause().stop().destroy();
        // No waiting: the overlays must be gone as soon as destroy returns.
        assertEquals(0, shown.getMap().getOverlays().size());
    }

    @Test
    public void anAlarmWhoseDetailCannotBeLoadedSaysSoAndStaysOpen() throws Exception {
        MainActivity main = AppHost.login("admin", "123456");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"sid\":\"a1\",\"bid\":\"b2\"}");
        // the server cannot be reached while the alarm loads
        String proxyPort = System.getProperty("https.proxyPort");
        // Binding port 0 takes a free port; closing it leaves a port nothing listens on, so
        // connections through it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        JpushJqingActivity screen;
        try {
            screen = AppHost.next(main, JpushJqingActivity.class);
            AppHost.waitFor("the failure", () -> ShadowToast.getLatestToast() != null);
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        assertEquals("警情加载失败", ShadowToast.getTextOfLatestToast());
        // A failed load keeps the screen open instead of finishing it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPushedArticleOpensInTheNewsScreen() throws Exception {
        MainActivity main = AppHost.login("user", "123456");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"aid\":\"n1\"}");
        JpushNewsActivity news = AppHost.next(main, JpushNewsActivity.class);
        // The WebView's shadow records the URL the screen loaded, built from the aid n1.
        String url = shadowOf((WebView) news.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("http://api.example/open/ylarticle.htm?city=taiyuan&aid=n1", url);
        // Fetched with an empty token, the same URL must return the article's content.
        assertTrue(fetch(url, "").contains("夏季消防安全提示"));
    }
}
