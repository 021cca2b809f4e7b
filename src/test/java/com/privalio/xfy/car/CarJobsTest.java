package com.privalio.xfy.car;

import static com.privalio.xfy.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.galravio.bysk.BSJVideo;
import com.galravio.bysk.entity.User;
import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.EventCallBack;
import com.galravio.bysk.service.DataService;
import com.galravio.bysk.service.VideoService;
import com.galravio.bysk.service.VoiceService;
import com.privalio.xfy.AppHost;
import com.privalio.xfy.MainActivity;
import com.privalio.xfy.R;
import com.privalio.xfy.constants.Constants;
import com.privalio.xfy.entity.Car;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSurfaceView;

/** J25 cars on the map, their dialog and call-out record; J26 live car video and the gateway exchange. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {

    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Home -> btnCar -> the car map; taps the marker of car c1 (on call, flag "1") and opens its dialog. */
    private CarDialogActivity dialogOfCarC1(CarActivity[] map) {
        MainActivity main = AppHost.login("admin", "123456");
        AppHost.click(main.findViewById(R.id.btnCar));
        CarActivity cars = AppHost.next(main, CarActivity.class);
        map[0] = cars;
        TextView work = cars.findViewById(R.id.tvWorkCar);
        AppHost.waitFor("the cars", () -> !work.getText().toString().endsWith("（0）"));
        AppHost.tap(cars.findViewById(R.id.bmapView), new LatLng(37.8705, 112.552));
        return AppHost.next(cars, CarDialogActivity.class);
    }

    /**
     * Binds the app's three car video services as Android would (Robolectric binds none by itself):
     * fresh instances, after destroying those of a screen that has gone.
     */
    private void bindServices() {
        services.forEach(ServiceController::destroy);
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : new Class[] {DataService.class, VideoService.class, VoiceService.class}) {
            ServiceController<? extends Service> s = Robolectric.buildService(c).create();
            services.add(s);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c),
                    s.get().onBind(null));
        }
    }

    /** The screens are gone: their services go too, closing the media connections. */
    @After
    public void unbind() {
        services.forEach(ServiceController::destroy);
    }

    /** The window system creates each SurfaceView's surface once it is shown; Robolectric does not. */
    private static void createSurfaces(View root, int... ids) {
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
        byte[] frame = (byte[]) field(p, "videoData");
        if (frame == null) {
            return null;
        }
        int cr = frame[frame.length - 2] & 0xFF;
        return cr == 128 ? 1 : cr == 64 ? 2 : cr == 192 ? 3 : 0;
    }

    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void carMapShowsTheThreeStatesAndACarsRecordListsItsCallOuts() {
        CarActivity[] cars = new CarActivity[1];
        CarDialogActivity dialog = dialogOfCarC1(cars);
        assertEquals("出警中（4）", text(cars[0], R.id.tvWorkCar));
        assertEquals("待命中（7）", text(cars[0], R.id.tvWaitCar));
        assertEquals("维修中（3）", text(cars[0], R.id.tvFixCar));
        int markers = 0;
        List<String> labels = new ArrayList<>();
        for (Overlay o : ((MapView) cars[0].findViewById(R.id.bmapView)).getMap().getOverlays()) {
            markers += o instanceof Marker ? 1 : 0;
            if (o instanceof Text) {
                labels.add(((Text) o).getText());
            }
        }
        assertEquals(14, markers);
        assertTrue(labels.toString(), labels.contains("迎泽1号") && labels.contains("特勤3号"));

        assertEquals("晋A·F0001", text(dialog, R.id.tvNumber));
        assertEquals("出警中", text(dialog, R.id.tvState));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnMonitor).getVisibility());
        AppHost.click(dialog.findViewById(R.id.btnRecord));
        CarWorkRecordActivity record = AppHost.next(dialog, CarWorkRecordActivity.class);
        ListView list = record.findViewById(R.id.lvRecord);
        AppHost.waitFor("the call-outs", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("万达广场", text(row, R.id.tvName));
        assertEquals("太原市迎泽区迎泽大街77号", text(row, R.id.tvPlace));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1718000000000L)),
                text(row, R.id.tvTime));

        // car c2 has no camera (flag "0"): its dialog has no monitor button
        AppHost.tap(cars[0].findViewById(R.id.bmapView), new LatLng(37.8708, 112.554));
        CarDialogActivity plain = AppHost.next(cars[0], CarDialogActivity.class);
        assertEquals("晋A·F0002", text(plain, R.id.tvNumber));
        assertEquals(View.GONE, plain.findViewById(R.id.btnMonitor).getVisibility());
    }

    @Test
    public void monitorPlaysTheCarsThreeChannelsAndOneInFullScreen() {
        CarDialogActivity dialog = dialogOfCarC1(new CarActivity[1]);
        bindServices();
        AppHost.click(dialog.findViewById(R.id.btnMonitor));
        ActivityController<CarMonitorActivity> mc = Robolectric.buildActivity(CarMonitorActivity.class,
                AppHost.started(dialog, CarMonitorActivity.class)).setup();
        CarMonitorActivity monitor = mc.get();
        createSurfaces(monitor.getWindow().getDecorView(), R.id.imageView1, R.id.imageView2, R.id.imageView3);
        assertEquals("迎泽中队迎泽1号", text(monitor, R.id.tv_talkback1));
        String[] players = {"mVideoPlayer", "mVideoPlayer2", "mVideoPlayer3"};
        for (int i = 0; i < 3; i++) {
            String player = players[i];
            AppHost.waitFor(player + "'s frames", () -> channelPlayed(monitor, player) != null);
            assertEquals(i + 1, (int) channelPlayed(monitor, player));
        }

        monitor.findViewById(R.id.iv_max_pic2).performClick();
        Intent full = AppHost.started(monitor, CarMonitorFullScreenActivity.class);
        assertEquals("2", full.getStringExtra("index"));
        assertEquals("10001", full.getStringExtra("devIdno"));
        mc.destroy();
        bindServices();
        CarMonitorFullScreenActivity screen = Robolectric.buildActivity(CarMonitorFullScreenActivity.class, full).setup().get();
        createSurfaces(screen.getWindow().getDecorView(), R.id.svVideo);
        assertEquals("迎泽中队迎泽1号", text(screen, R.id.tvCarname));
        AppHost.waitFor("the full screen's frames", () -> channelPlayed(screen, "mVideoPlayer") != null);
        assertEquals(2, (int) channelPlayed(screen, "mVideoPlayer"));

        screen.onBackPressed();
        Intent back = AppHost.started(screen, CarMonitorActivity.class);
        assertEquals("c1", ((Car) back.getSerializableExtra("car")).getCid());
    }

    @Test
    public void bsjVideoRegistersOpensChannelsAndTalksBackThroughTheGateway() {
        AppHost.serve();
        bindServices();
        Map<String, Integer> got = new ConcurrentHashMap<>();
        EventCallBack events = new EventCallBack() {
            public void onDataStart() { got.put("dataStart", 1); }
            public void onVideoStart() { }
            public void onVoiceStart() { }
            public void onDataDisconnect() { }
            public void onData(int msgType, String msgContent) { got.merge("type" + msgType, 1, Integer::sum); }
            public void onVideo(byte[] data, int channel, int length) { got.merge("video" + channel, 1, Integer::sum); }
            public void onVoice(byte[] data, int start, int length) { got.merge("voice", length, Integer::sum); }
            public void onVoiceStatus(double status, String message) { got.put("voiceStatus", (int) status); }
        };
        BSJVideo video = new BSJVideo(RuntimeEnvironment.getApplication());
        video.startService(events, new InetSocketAddress(Constants.CAR_HOST, Constants.CAR_DATAADDRESS_PORT),
                new InetSocketAddress(Constants.CAR_HOST, Constants.CAR_VIDEOADDRESS_PORT));
        AppHost.waitFor("the services", () -> got.containsKey("dataStart"));
        DataService data = (DataService) services.get(0).get();
        User user = new User();
        user.sid = "key";
        user.name = "demo_user";
        video.loginUserName(user);
        AppHost.waitFor("the register reply", () -> data.isRegist);

        Vehicle car = new Vehicle();
        car.terminalNo = "10004";
        car.type = "GF-1078";
        video.openRealTimeVideo(car, 3);
        AppHost.waitFor("channel 3's frames", () -> got.containsKey("video3"));
        assertNotNull(video.session[3]);
        assertEquals(DataService.REQUEST_TYPE_REAL_TIME_VIDEO_OPEN, (int) data.typeMap.get(video.session[3]));
        assertEquals(1, (int) got.get("type3"));

        video.openRealTimeTalk(user, car);
        AppHost.waitFor("the car's voice", () -> got.getOrDefault("voice", 0) >= 800);
        assertEquals(1, (int) got.get("voiceStatus"));
        assertEquals(2, (int) got.get("type8"));
    }
}
