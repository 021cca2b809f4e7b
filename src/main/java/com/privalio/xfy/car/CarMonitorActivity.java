/*
 * Starts the video service on creation and hands it this activity as its event receiver. When
 * onDataStart is called, it logs in and schedules three channel requests, and onVideo routes their
 * frames to three players. onCreate must have built mBSJVideo, the three players, mUser and
 * vehicle before any callback arrives, because onDataStart, onVideo, onVoice and onRecording all
 * read them. A talkback tap toggles a two-way talk in which recorded buffers go out through
 * onRecording. An enlarge tap hands off to the full-screen screen with the chosen channel and
 * finishes this one. onDestroy cancels pending channel timers and stops the players and the
 * service.
 */
package com.privalio.xfy.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.babelstar.gviewer.NetClient;
import com.galravio.bysk.BSJVideo;
import com.galravio.bysk.VideoPlayer;
import com.galravio.bysk.entity.User;
import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.EventCallBack;
import com.galravio.bysk.record.AudioRecorder;
import com.galravio.bysk.record.RecordStreamListener;
import com.galravio.bysk.service.DataService;
import com.galravio.bysk.utils.LogUtil;
import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.constants.Constants;
import com.privalio.xfy.entity.Car;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows three live video channels of one car, and talks back with it from the talkback labels.
 * BSJVideo reports connection, video, voice and data events through the callbacks in this class.
 */
public class CarMonitorActivity extends TitleActivity implements
		EventCallBack, View.OnClickListener,RecordStreamListener {
	SocketAddress dataAddress;
	SocketAddress videoAddress;
	BSJVideo mBSJVideo;
	private SurfaceView mSurfaceView;
	private SurfaceView mSurfaceView2;
	private SurfaceView mSurfaceView3;
	private Button mBtnMax1;
	private Button mBtnMax2;
	private Button mBtnMax3;
	private TextView mTalkback1;
	private TextView mTalkback2;
	private TextView mTalkback3;
	private TextView mCarHead;
	private TextView mCarDrive;
	private TextView mCarTail;
	private VideoPlayer mVideoPlayer;
	private VideoPlayer mVideoPlayer2;
	private VideoPlayer mVideoPlayer3;
	private String mServer;
	private String mDevIdno;
	private String mCarname;
	private String mdeviceid;
	private String mSession;
	private boolean mIsStartAV = false;
	private static final int REQUEST_MAX_CODE = 100;
	private User mUser;
	private Vehicle vehicle;
	private Car car;
	private AudioRecorder mRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_monitor);
		setTitle("车辆实时监控画面");
		// Requires a Car under the "car" extra, which CarDialogActivity sends.
		car = (Car) this.getIntent().getExtras().get("car");
		// This id later becomes vehicle.terminalNo and the "devIdno" extra for the full-screen
		// screen.
		mdeviceid = car.getAccount_id();//车辆通用唯一识别码
		mCarname = car.getO_name();
		// The label is the name followed by the company code, with a null name treated as empty; a
		// null name and code "B" give "B".
		if(mCarname==null){
			mCarname="";
		}
		if(car.getCmptCode()!=null){
			mCarname +=car.getCmptCode();//车辆所属公司
		}
		mSurfaceView = (SurfaceView) findViewById(R.id.imageView1);
		mSurfaceView2 = (SurfaceView) findViewById(R.id.imageView2);
		mSurfaceView3 = (SurfaceView) findViewById(R.id.imageView3);
		mBtnMax1 = (Button) findViewById(R.id.iv_max_pic1);
		mBtnMax2 = (Button) findViewById(R.id.iv_max_pic2);
		mBtnMax3 = (Button) findViewById(R.id.iv_max_pic3);

		mTalkback1 = (TextView) findViewById(R.id.tv_talkback1);
		mTalkback2 = (TextView) findViewById(R.id.tv_talkback2);
		mTalkback3 = (TextView) findViewById(R.id.tv_talkback3);
		
		mCarHead = (TextView) findViewById(R.id.tv_head1);
		mCarDrive = (TextView) findViewById(R.id.tv_head2);
		mCarTail = (TextView) findViewById(R.id.tv_head3);

		mTalkback1.setText(mCarname);
		mTalkback2.setText(mCarname);
		mTalkback3.setText(mCarname);
		mTalkback1.setOnClickListener(this);
		mTalkback2.setOnClickListener(this);
		mTalkback3.setOnClickListener(this);

		// One listener serves all three enlarge buttons and tells them apart by view identity.
		PlayClickListener listener = new PlayClickListener();
		mBtnMax1.setOnClickListener(listener);

		mBtnMax2.setOnClickListener(listener);

		mBtnMax3.setOnClickListener(listener);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
		// Every surface gets the same height, 70% of the screen height; a 1920-pixel-tall screen
		// gives 1344 pixels.
		int width = screenHeight*7/10;
		int height  = width;
		params.height = height;
		mSurfaceView.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mSurfaceView2.getLayoutParams();
		params2.height = screenWidth*4/5;
		params2.height = height;
		mSurfaceView2.setLayoutParams(params2);

		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mSurfaceView3.getLayoutParams();
		params3.height = screenWidth*4/5;
		params3.height = height;
		mSurfaceView3.setLayoutParams(params3);

		// setCompoundDrawables draws with the bounds as given, so each icon is 40 by 40 pixels;
		// each label gets its own Drawable instance.
		Drawable drawable = getResources().getDrawable(R.drawable.iv_title);
		drawable.setBounds(0, 0, 40, 40);
		mTalkback1.setCompoundDrawables(drawable, null, null, null);

		Drawable drawable2 = getResources().getDrawable(R.drawable.iv_title);
		drawable2.setBounds(0, 0, 40, 40);
		mTalkback2.setCompoundDrawables(drawable2, null, null, null);

		Drawable drawable3 = getResources().getDrawable(R.drawable.iv_title);
		drawable3.setBounds(0, 0, 40, 40);
		mTalkback3.setCompoundDrawables(drawable3, null, null, null);
		
		
		Drawable iv_head = getResources().getDrawable(R.drawable.iv_carhead);
		iv_head.setBounds(0, 0, 40, 40);
		mCarHead.setCompoundDrawables(iv_head, null, null, null);
		
		Drawable iv_drive = getResources().getDrawable(R.drawable.iv_drive);
		iv_drive.setBounds(0, 0, 40, 40);
		mCarDrive.setCompoundDrawables(iv_drive, null, null, null);
		
		Drawable iv_tail = getResources().getDrawable(R.drawable.iv_cartail);
		iv_tail.setBounds(0, 0, 40, 40);
		mCarTail.setCompoundDrawables(iv_tail, null, null, null);
		

		// 绑定声音播放视频播放器
		mBSJVideo = new BSJVideo(this);

		dataAddress = new InetSocketAddress(Constants.CAR_HOST,Constants.CAR_DATAADDRESS_PORT);

		videoAddress = new InetSocketAddress(Constants.CAR_HOST,Constants.CAR_VIDEOADDRESS_PORT);

		// Passes this activity, which implements EventCallBack, together with the data and video
		// addresses on the same host from Constants.
		mBSJVideo.startService(this, dataAddress, videoAddress);

		// 初始化播放器
		mVideoPlayer = new VideoPlayer(mSurfaceView);
		// Players are bound to surfaces in the order onVideo routes them: channel 1 to the first
		// surface, 2 to the second and 3 to the third.
		mVideoPlayer.initData();
		mVideoPlayer2 = new VideoPlayer(mSurfaceView2);
		mVideoPlayer2.initData();

		mVideoPlayer3 = new VideoPlayer(mSurfaceView3);
		mVideoPlayer3.initData();
		
		mUser = new User();
	    mUser.sid = "YOUR_SESSION_ID";
	    mUser.name = "demo_user";
	    mUser.parentId = 1;
	    mUser.userId = 1587;
	
	    
	    
	    vehicle = new Vehicle();
	    vehicle.plate = "演示 车";
	    vehicle.state = 2;
	    // Only terminalNo comes from the car; every open, close and send call below receives this
	    // same vehicle object.
	    vehicle.terminalNo = mdeviceid;
	    vehicle.token = "YOUR_SESSION_ID";
	    vehicle.type = "GF-1078";
	    vehicle.vid = 71079;
	    System.out.println("mdeviceid==========="+mdeviceid);
	    // onDataStart builds an identical User and logs in again before it requests video.
	    mBSJVideo.loginUserName(mUser);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// A talkback label: the first tap opens the talk with this car and records the microphone,
		// the next one stops both.
		if (mRecorder == null) {
			mBSJVideo.openRealTimeTalk(mUser, vehicle);
			mRecorder = new AudioRecorder();
			// Passing this registers the activity as the RecordStreamListener, so recorded buffers
			// arrive in onRecording.
			mRecorder.start(this);
		} else {
			// Setting the recorder to null after stopping is what makes the next tap open a new
			// talk.
			mRecorder.stop();
			mRecorder = null;
			mBSJVideo.closeRealTimeTalk(vehicle, mUser);
		}
	}

	@Override
	public void onDataStart() {
		mUser = new User();
	    mUser.sid = "YOUR_SESSION_ID";
	    mUser.name = "demo_user";
	    mUser.parentId = 1;
	    mUser.userId = 1587;
		 mBSJVideo.loginUserName(mUser);
		 // The three requests run on separate Timer threads, staggered: channel 3 after 400 ms,
		 // channel 2 after 500 ms and channel 1 after 600 ms. A TimerTask can be scheduled only
		 // once, so a second onDataStart on the same instance makes schedule throw
		 // IllegalStateException.
		 new Timer().schedule(task,600);
		 new Timer().schedule(task2,500);
		 new Timer().schedule(task3,400);
	}

	@Override
	public void onVideoStart() {
		LogUtil.e("TAG", "onDataDisconnect");
	}

	@Override
	public void onVideo(byte[] data, int channel, int length) {

	    // Frames for channels outside 1 to 3 are dropped; every play call gets the same two
	    // constant arguments, so only the channel picks the player.
	    if (channel == 1) {
	      mVideoPlayer.play(0x00, data, 58);
	      return;
	    }

	    if (channel == 2) {
	      mVideoPlayer2.play(0x00, data, 58);
	      return;
	    }

	    if (channel == 3){
	      mVideoPlayer3.play(0x00, data, 58);
	    }
	}

	@Override
	public void onDataDisconnect() {
		// 数据断开
		LogUtil.e("TAG", "onDataDisconnect");
	}

	@Override
	public void onData(int msgType, String msgContent) {
		if (msgType == DataService.REQUEST_TYPE_OTHER) {
			for (int i = 0; i < mBSJVideo.session.length; i++) {
				TextUtils.isEmpty(mBSJVideo.session[i]);
			}
		}
	}

	@Override
	public void onVoice(byte[] data, int start, int length) {
		// All talkback audio plays through the first player; the car's talkback audio is G.726 (0x02).
		mVideoPlayer.playRealTalkBack(data, 0, 0x02);
	}

	@Override
	public void onVoiceStart() {
		
	}

	@Override
	public void onVoiceStatus(double status, String message) {
		LogUtil.i("TAG", "对讲状态" + status + "----" + message);
	}


	/**
	 * 
	 * 点击查看大图事件监听
	 * 
	 */
	final class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 判断点击的id
			if (v.equals(mBtnMax1)) {
				StopAV();
				Intent intent = new Intent(getApplicationContext(), CarMonitorFullScreenActivity.class);
				intent.putExtra("index", "1");
				intent.putExtra("devIdno", mdeviceid);
				intent.putExtra("carname", mCarname);
				intent.putExtra("car", car);
				startActivity(intent);
				finish();
			}

			if (v.equals(mBtnMax2)) {
				StopAV();
				Intent intent = new Intent(getApplicationContext(),
						CarMonitorFullScreenActivity.class);
				intent.putExtra("index", "2");
				intent.putExtra("devIdno", mdeviceid);
				intent.putExtra("carname", mCarname);
				intent.putExtra("car", car);
				startActivity(intent);
				finish();
			}

			if (v.equals(mBtnMax3)) {
				StopAV();
				Intent intent = new Intent(getApplicationContext(),
						CarMonitorFullScreenActivity.class);
				intent.putExtra("index", "3");
				intent.putExtra("devIdno", mdeviceid);
				intent.putExtra("carname", mCarname);
				intent.putExtra("car", car);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * The tasks are fields so that onDestroy can cancel them; only channel 1's request is wrapped
	 * in a try that prints the exception.
	 */
	TimerTask task =  new TimerTask() {
		  public void run(){
		       try {
		         mBSJVideo.openRealTimeVideo(vehicle,1);
		      } catch (Exception e) {
		            e.printStackTrace();
		      }
		  }
		};
	TimerTask task2 = new TimerTask(){
	    public void run(){
	    	mBSJVideo.openRealTimeVideo(vehicle,2);
	    	// Only the second player has voice switched on here.
	    	mVideoPlayer2.setVoice(true);
	    }
	  };
  TimerTask task3 = new TimerTask(){
    public void run(){
    	mBSJVideo.openRealTimeVideo(vehicle,3);
    }
  };
	
	protected boolean updateServer() {
		// mServer and mDevIdno must be non-null before this runs; if either is empty, a toast is
		// shown and false is returned without calling NetClient.
		if (mServer.isEmpty() || mDevIdno.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					"server or devidno is empty", Toast.LENGTH_SHORT).show();
			return false;
		}
		NetClient.SetDirSvr(mServer, mServer, 6605, 0);
		return true;
	}

	protected void StopAV() {
		// The flag turns a second call into a no-op; the players are muted before they stop, and
		// the service stops last.
		if (mIsStartAV){
			mVideoPlayer.setVoice(false);
			mVideoPlayer2.setVoice(false);
			mVideoPlayer3.setVoice(false);
			mVideoPlayer.stop();
			mVideoPlayer2.stop();
			mVideoPlayer3.stop();
			mIsStartAV = false;
			mBSJVideo.stopService();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping an active recording keeps buffers from reaching onRecording while the service
		// shuts down.
		if (mRecorder != null) {
			mRecorder.stop();
		}
		// Channels not yet opened by their timer stay closed.
		task.cancel();
		task2.cancel();
		task3.cancel();
		mVideoPlayer.setVoice(false);
		mVideoPlayer.stop();
		mVideoPlayer2.setVoice(false);
		mVideoPlayer2.stop();
		mVideoPlayer3.setVoice(false);
		mVideoPlayer3.stop();
		mBSJVideo.stopService();
	}

	@Override
	public void onRecording(byte[] recordBuffer, int start, int end) {
		
		// Each recorded buffer is sent whole to the vehicle; the start and end offsets are not
		// used.
		mBSJVideo.sendVoiceMsg(recordBuffer, vehicle);
	}
}
