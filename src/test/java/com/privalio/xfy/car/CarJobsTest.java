/*
 * Covers the car jobs: the map's three state counts, markers and labels, car c1's dialog and
 * call-out record, live video of its three channels, one channel in full screen, and talkback.
 * dialogOfCarC1 runs first in each test, logging in and opening the map and the dialog the rest
 * builds on. Video and talkback need the car video services, which bindServices binds before a
 * monitor screen opens and unbind destroys after each test. Frames come from VideoGateway, and
 * channelPlayed reads a player's last frame through reflection to find which channel it shows. The
 * services list and carMap are the only state shared between helpers and tests.
 */
package com.privalio.xfy.car;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.galravio.bysk.service.DataService;
import com.galravio.bysk.service.VideoService;
import com.galravio.bysk.service.VoiceService;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.entity.Car;

import gateway.VideoGateway;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSurfaceView;

/** Cars on the map, their dialog and call-out record; live car video and talkback through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

    /**
     * Controllers of the services bound most recently; bindServices replaces them and unbind
     * destroys them after each test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Kept so a test can destroy the map screen and check what that releases.
     */
    private ActivityController<CarActivity> carMap;

    /** Home -> btnCar -> the car map; taps the marker of car c1 (on call, flag "1") and opens its dialog. */
    private CarDialogActivity dialogOfCarC1(CarActivity[] map) {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnCar));
        // The intent the home tile started is built into the map screen, and setup runs its
        // lifecycle so it is live.
        carMap = Robolectric.buildActivity(CarActivity.class, AppHost.started(main, CarActivity.class)).setup();
        CarActivity cars = carMap.get();
        // The map screen is handed back through the array, since the method's return value is the
        // dialog.
        map[0] = cars;
        TextView work = cars.findViewById(R.id.tvWorkCar);
        // The on-call label ends in "（0）" until the cars arrive, so any other ending means the
        // cars have loaded.
        AppHost.waitFor("the cars", () -> !work.getText().toString().endsWith("（0）"));
        // Tapping at car c1's position hits its marker, which opens the dialog.
        AppHost.tap(cars.findViewById(R.id.bmapView), new LatLng(37.8705, 112.552));
        return AppHost.next(cars, CarDialogActivity.class);
    }

    /**
     * Binds the app's three car video services as Android would (Robolectric binds none by itself):
     * fresh instances, after destroying those of a screen that has gone.
     */
    private void bindServices() {
        // The old instances are destroyed first, so no service of a screen that has gone keeps its
        // connections open.
        services.forEach(ServiceController::destroy);
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : new Class[] {DataService.class, VideoService.class, VoiceService.class}) {
            ServiceController<? extends Service> s = Robolectric.buildService(c).create();
            services.add(s);
            // Each service's binder is registered for its intent, so the screen's bindService call
            // receives this instance.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c),
                    s.get().onBind(null));
        }
    }

    /** The screens are gone: their services go too, closing the media connections. */
    @After
    public void unbind() {
        services.forEach(ServiceController::destroy);
    }

    @After
    public void noApiRequestGoesInClear() {
        AppHost.assertNoApiRequestInClear();
    }

    /** The window system creates each SurfaceView's surface once it is shown; Robolectric does not. */
    private static void createSurfaces(View root, int... ids) {
        // Each registered callback gets surfaceCreated with the fake holder, as it would when the
        // view is shown; without this, code waiting on that callback never runs.
        for (int id : ids) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) root.findViewById(id)))
                    .getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                cb.surfaceCreated(holder);
            }
        }
    }

    /**
     * The channel of the frame a player took last (null: none): the gateway paints each channel's
     * picture in its own colour, the frame's last Cr sample before the stop bit (128, 64, 192).
     */
    private static Integer channelPlayed(Object screen, String player) {
        Object p = field(screen, player);
        // videoData holds the player's latest frame, and null means it has not received one yet.
        byte[] frame = (byte[]) field(p, "videoData");
        if (frame == null) {
            return null;
        }
        // Masking with 0xFF makes the signed byte an unsigned value from 0 to 255; for example,
        // byte -64 becomes 192, which maps to channel 3.
        int cr = frame[frame.length - 2] & 0xFF;
        // Any other value gives 0, which fails every channel assert.
        return cr == 128 ? 1 : cr == 64 ? 2 : cr == 192 ? 3 : 0;
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, so each name must be declared
            // on that exact class and not on a superclass.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures that carry their cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void carMapShowsTheThreeStatesAndACarsRecordListsItsCallOuts() {
        CarActivity[] cars = new CarActivity[1];
        CarDialogActivity dialog = dialogOfCarC1(cars);
        // The counts 4, 7 and 3 add up to 14, the number of car markers checked below.
        assertEquals("出警中（4）", text(cars[0], R.id.tvWorkCar));
        assertEquals("待命中（7）", text(cars[0], R.id.tvWaitCar));
        assertEquals("维修中（3）", text(cars[0], R.id.tvFixCar));
        int markers = 0;
        List<String> labels = new ArrayList<>();
        for (Overlay o : ((MapView) cars[0].findViewById(R.id.bmapView)).getMap().getOverlays()) {
            // Markers are counted, and Text overlays are collected to check the car labels.
            markers += o instanceof Marker ? 1 : 0;
            if (o instanceof Text) {
                labels.add(((Text) o).getText());
            }
        }
        assertEquals(14, markers);
        assertTrue(labels.toString(), labels.contains("迎泽1号") && labels.contains("特勤3号"));

        assertEquals("晋A·F0001", text(dialog, R.id.tvNumber));
        assertEquals("出警中", text(dialog, R.id.tvState));
        // Car c1 has the camera flag "1", so its dialog shows the monitor button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnMonitor).getVisibility());
        AppHost.click(dialog.findViewById(R.id.btnRecord));
        CarWorkRecordActivity record = AppHost.next(dialog, CarWorkRecordActivity.class);
        ListView list = record.findViewById(R.id.lvRecord);
        AppHost.waitFor("the call-outs", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("万达广场", text(row, R.id.tvName));
        assertEquals("太原市迎泽区迎泽大街77号", text(row, R.id.tvPlace));
        // The expected time comes from the same epoch millis formatted with this pattern in the
        // JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1718000000000L)),
                text(row, R.id.tvTime));

        // car c2 has no camera (flag "0"): its dialog has no monitor button
        AppHost.tap(cars[0].findViewById(R.id.bmapView), new LatLng(37.8708, 112.554));
        CarDialogActivity plain = AppHost.next(cars[0], CarDialogActivity.class);
        assertEquals("晋A·F0002", text(plain, R.id.tvNumber));
        assertEquals(View.GONE, plain.findViewById(R.id.btnMonitor).getVisibility());

        // leaving the map stops its location client, which lets go of the map's listener
        Object location = cars[0].mLocationClient;
        carMap.destroy();
        // After destroy the client must be stopped and must hold no listener.
        assertFalse((Boolean) field(location, "started"));
        assertTrue(((List<?>) field(location, "listeners")).isEmpty());
    }

    @Test
    public void monitorPlaysTheCarsThreeChannelsAndOneInFullScreen() {
        CarDialogActivity dialog = dialogOfCarC1(new CarActivity[1]);
        // The services are bound before the click, so the monitor screen finds them when it binds.
        bindServices();
        AppHost.click(dialog.findViewById(R.id.btnMonitor));
        ActivityController<CarMonitorActivity> mc = Robolectric.buildActivity(CarMonitorActivity.class,
                AppHost.started(dialog, CarMonitorActivity.class)).setup();
        CarMonitorActivity monitor = mc.get();
        // Creates the surfaces of all three video views.
        createSurfaces(monitor.getWindow().getDecorView(), R.id.imageView1, R.id.imageView2, R.id.imageView3);
        assertEquals("迎泽中队迎泽1号", text(monitor, R.id.tv_talkback1));
        String[] players = {"mVideoPlayer", "mVideoPlayer2", "mVideoPlayer3"};
        // Player n must show channel n, for n from 1 to 3.
        for (int i = 0; i < 3; i++) {
            String player = players[i];
            AppHost.waitFor(player + "'s frames", () -> channelPlayed(monitor, player) != null);
            assertEquals(i + 1, (int) channelPlayed(monitor, player));
        }

        monitor.findViewById(R.id.iv_max_pic2).performClick();
        Intent full = AppHost.started(monitor, CarMonitorFullScreenActivity.class);
        // index "2" comes from tapping iv_max_pic2, and devIdno "10001" is the car's id at the
        // gateway, also used by the talkback test.
        assertEquals("2", full.getStringExtra("index"));
        assertEquals("10001", full.getStringExtra("devIdno"));
        mc.destroy();
        // the gone screen's heartbeat to the gateway ends with it
        DataService data = (DataService) services.get(0).get();
        // Letting 61 seconds pass runs any work the app scheduled within that time, so a heartbeat
        // that outlived the screen would show up in typeMap.
        AppHost.pass(Duration.ofSeconds(61));
        assertFalse(data.typeMap.containsValue(DataService.REQUEST_TYPE_HEARTBEAT));
        // New service instances for the full screen, replacing those of the destroyed monitor
        // screen.
        bindServices();
        CarMonitorFullScreenActivity screen = Robolectric.buildActivity(CarMonitorFullScreenActivity.class, full).setup().get();
        createSurfaces(screen.getWindow().getDecorView(), R.id.svVideo);
        assertEquals("迎泽中队迎泽1号", text(screen, R.id.tvCarname));
        AppHost.waitFor("the full screen's frames", () -> channelPlayed(screen, "mVideoPlayer") != null);
        // The full screen must play channel 2, the one whose button was tapped.
        assertEquals(2, (int) channelPlayed(screen, "mVideoPlayer"));

        screen.onBackPressed();
        // Back must start the monitor screen again, with car c1 passed as the "car" extra.
        Intent back = AppHost.started(screen, CarMonitorActivity.class);
        assertEquals("c1", ((Car) back.getSerializableExtra("car")).getCid());
    }

    @Test
    public void aTalkbackLabelTalksWithTheCarUntilTheNextTap() {
        // the microphone hears a known sound: bytes counting up modulo 251, 20 ms a buffer
        int[] next = {0};
        // next is a one-element array so the anonymous source can change it; the count carries
        // across reads, so consecutive buffers join into one unbroken sequence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(20_000_000);
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (next[0]++ % 251);
                }
                return size;
            }
        });
        CarDialogActivity dialog = dialogOfCarC1(new CarActivity[1]);
        bindServices();
        AppHost.click(dialog.findViewById(R.id.btnMonitor));
        CarMonitorActivity monitor = AppHost.next(dialog, CarMonitorActivity.class);
        AppHost.waitFor("the car's video", () -> channelPlayed(monitor, "mVideoPlayer") != null);
        Object player = field(monitor, "mVideoPlayer");
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Only audio written to the first player's track counts, so no other track adds to the
            // total.
            if (track == field(player, "audioTrack")) {
                played.addAndGet(data.length);
            }
        });
        // The bytes the gateway already holds are noted, so only bytes sent during the talk are
        // checked.
        int before = VideoGateway.heard("10001").length;

        AppHost.click(monitor.findViewById(R.id.tv_talkback2));
        // Both directions must carry at least 3200 bytes before the talk counts as working.
        AppHost.waitFor("the car to hear the microphone", () -> VideoGateway.heard("10001").length - before >= 3200);
        AppHost.waitFor("the car's voice to play", () -> played.get() >= 3200);
        byte[] heard = VideoGateway.heard("10001");
        // Starting at before + 1 compares only pairs of new bytes; each must be the previous one
        // plus 1, modulo 251, so 250 must be followed by 0.
        for (int i = before + 1; i < heard.length; i++) {
            assertEquals("byte " + i, ((heard[i - 1] & 0xFF) + 1) % 251, heard[i] & 0xFF);
        }

        // the next tap ends the talk: what is on its way arrives, then nothing more either way
        AppHost.click(monitor.findViewById(R.id.tv_talkback2));
        // Waiting 300 ms lets bytes already on their way arrive before the counts are taken.
        LockSupport.parkNanos(300_000_000);
        int heardAtStop = VideoGateway.heard("10001").length;
        int playedAtStop = played.get();
        // After another 500 ms neither count may have grown, showing the talk stopped both ways.
        LockSupport.parkNanos(500_000_000);
        assertEquals(heardAtStop, VideoGateway.heard("10001").length);
        assertEquals(playedAtStop, played.get());
    }
}
