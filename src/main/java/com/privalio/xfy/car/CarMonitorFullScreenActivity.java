/*
 * Plays one video channel of a car full screen. onCreate starts the BSJVideo service against the
 * gateway's data and video addresses from Constants, prepares the player on the surface, and
 * builds a fixed user and a vehicle whose terminal number is the "devIdno" extra. When the data
 * link starts, onDataStart logs in, then after 500 ms opens real-time video for the chosen
 * channel. onVideo plays only frames of that channel. Leaving through back reopens
 * CarMonitorActivity with the same car, and onDestroy stops the player and the service.
 */
package com.privalio.xfy.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.TextView;

import com.galravio.bysk.BSJVideo;
import com.galravio.bysk.VideoPlayer;
import com.galravio.bysk.entity.User;
import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.EventCallBack;
import com.privalio.xfy.R;
import com.privalio.xfy.constants.Constants;
import com.privalio.xfy.entity.Car;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One channel ("index") of a car (extras "devIdno", "carname", "car") in full screen, played as
 * CarMonitorActivity plays its three; back returns to CarMonitorActivity for that car.
 */
public class CarMonitorFullScreenActivity extends Activity implements EventCallBack {
    /**
     * Built with this activity, which implements EventCallBack, so the service's events arrive in
     * the methods below.
     */
    private BSJVideo mBSJVideo;
    private VideoPlayer mVideoPlayer;
    private User mUser;
    private Vehicle vehicle;
    private Car car;
    /**
     * The channel to show, parsed from the "index" extra.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_monitor_full_screen);
        // "index" must be a decimal integer string; a missing or non-numeric value makes parseInt
        // throw and the screen fails to open.
        index = Integer.parseInt(getIntent().getStringExtra("index"));
        car = (Car) getIntent().getSerializableExtra("car");
        ((TextView) findViewById(R.id.tvCarname)).setText(getIntent().getStringExtra("carname"));

        mBSJVideo = new BSJVideo(this);
        mBSJVideo.startService(this, new InetSocketAddress(Constants.CAR_HOST, Constants.CAR_DATAADDRESS_PORT),
                new InetSocketAddress(Constants.CAR_HOST, Constants.CAR_VIDEOADDRESS_PORT));

        // initData runs before any frame can arrive, because the service calls onVideo only after
        // onDataStart.
        mVideoPlayer = new VideoPlayer((SurfaceView) findViewById(R.id.svVideo));
        mVideoPlayer.initData();

        // The user and vehicle fields are fixed values, except terminalNo, which comes from the
        // "devIdno" extra.
        mUser = new User();
        mUser.sid = "YOUR_SESSION_ID";
        mUser.name = "demo_user";
        mUser.parentId = 1;
        mUser.userId = 1587;

        vehicle = new Vehicle();
        vehicle.plate = "演示 车";
        vehicle.state = 2;
        vehicle.terminalNo = getIntent().getStringExtra("devIdno");
        vehicle.token = "YOUR_SESSION_ID";
        vehicle.type = "GF-1078";
        vehicle.vid = 71079;
    }

    @Override
    public void onDataStart() {
        // Login is sent first. The video request runs 500 ms later on the Timer's own thread, not
        // the main thread.
        mBSJVideo.loginUserName(mUser);
        // A new Timer is made on every onDataStart, so a reconnect schedules one more open
        // request.
        new Timer().schedule(new TimerTask() {
            public void run() {
                mBSJVideo.openRealTimeVideo(vehicle, index);
            }
        }, 500);
    }

    @Override
    public void onVideo(byte[] data, int channel, int length) {
        // Frames of other channels are dropped; only those whose channel equals index reach the
        // player.
        if (channel == index) {
            mVideoPlayer.play(0x00, data, 58);
        }
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVoiceStart() {
    }

    @Override
    public void onDataDisconnect() {
    }

    @Override
    public void onData(int msgType, String msgContent) {
    }

    @Override
    public void onVoice(byte[] data, int start, int length) {
    }

    @Override
    public void onVoiceStatus(double status, String message) {
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It starts CarMonitorActivity with the same
        // "car" extra, then closes this one.
        Intent intent = new Intent(this, CarMonitorActivity.class);
        intent.putExtra("car", car);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player stops before the service, so no frame is played into a stopped player.
        mVideoPlayer.stop();
        mBSJVideo.stopService();
    }
}
