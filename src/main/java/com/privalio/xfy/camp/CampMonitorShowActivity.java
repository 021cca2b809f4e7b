/*
 * Plays a live camera stream on a TextureView through HikVideoPlayer, using the address passed in
 * the launching intent's "url" extra. onCreate starts a background thread that waits two seconds
 * and then posts a message to mHandler on the main thread, and mHandler starts real play unless
 * the stream already succeeded. The player reports its result through onPlayerStatus, which
 * updates mPlayerStatus, the spinner and the hint text on the UI thread. onPause and onResume call
 * the surface-texture callbacks directly. A stream in SUCCESS is stopped and marked STOPPING when
 * the page pauses, and is started again when the page resumes.
 */
package com.privalio.xfy.camp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.TimerTask;

public class CampMonitorShowActivity extends Activity implements View.OnClickListener,HikVideoPlayerCallback,TextureView.SurfaceTextureListener {
    private static final String TAG = "PreviewActivity";
    private static final String previewUri = "rtsp://203.0.113.10:554/openUrl/example";
    private HikVideoPlayer mPlayer;
    /**
     * Mirrors whether sound is on; executeSoundEvent flips it only after enableSound reports
     * success.
     */
    private boolean mSoundOpen = false;
    /**
     * Cleared by executeRecordEvent once stopRecord has been called.
     */
    private boolean mRecording = false;
    /**
     * State shared by every start and stop path: startRealPlay sets LOADING, onPlayerStatus sets
     * SUCCESS, FAILED or EXCEPTION, and onSurfaceTextureDestroyed sets STOPPING.
     * onSurfaceTextureAvailable restarts only from STOPPING, and mHandler skips the start when the
     * state is SUCCESS.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    /**
     * Set once in onCreate from the intent's "url" extra and passed unchanged to every
     * startRealPlay call.
     */
    private String mUri;//监控地址
    private final int H = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int W = ViewGroup.LayoutParams.MATCH_PARENT;

    private ArrayList<String> tabCol = new ArrayList<>();

    protected TextureView textureView;//视频显示
    protected ProgressBar progressBar;//加载滚动条
    protected TextView playHintText;//加载提示字符窜
    protected LinearLayout l_layout;//列表框
    protected Button mBtnMax1;//最大化

    private TableLayout tab;

    private ArrayList<HikVideoPlayer> mPlayerlist = new ArrayList<HikVideoPlayer>();
    private ArrayList<String> tabH = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and the player is created before the timer thread starts, because
        // the delayed start reads textureView and the status views and calls mPlayer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camp_monitor_show);

        textureView = ((TextureView) findViewById(R.id.texture_view));
        progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        playHintText = ((TextView) findViewById(R.id.result_hint_text));
        l_layout = findViewById(R.id.frame_layout);
        mBtnMax1 = findViewById(R.id.iv_max_pic1);
        PlayClickListener listener = new PlayClickListener();
        mBtnMax1.setOnClickListener(listener);

        Intent intent = getIntent();

        mUri = intent.getStringExtra("url");
        initPlayerViews();//初始化控件

        mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
        // This thread only waits; the actual start runs on the main thread inside mHandler.
        Thread thread = new TimeThread();
        thread.start();

        setPage();
    }


    /**
     * Sets the video view to the full screen width in pixels and leaves its height as laid out.
     * The cast requires the TextureView's parent to be a LinearLayout.
     */
    public void setPage() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textureView.getLayoutParams();
        params.width = width;
        textureView.setLayoutParams(params);
    }

    public void initPlayerViews() {
        textureView = ((TextureView) findViewById(R.id.texture_view));
        progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        playHintText = ((TextView) findViewById(R.id.result_hint_text));
        l_layout = findViewById(R.id.frame_layout);
    }

    @Override
    public void onClick(View v) {
    }

    private void executeCaptureEvent() {
    }

    /**
     * Only stops recording: when mRecording is false nothing happens, and the flag is cleared
     * whatever stopRecord did.
     */
    private void executeRecordEvent() {
        if (mRecording) {
            mPlayer.stopRecord();
            mRecording = false;
        }
    }

    /**
     * Toggles sound. If enableSound returns false the flag keeps its old value, so the next call
     * tries the same switch again.
     */
    private void executeSoundEvent() {
        if (!mSoundOpen) {
            if (mPlayer.enableSound(true)) {
                mSoundOpen = true;
            }
        } else {
            if (mPlayer.enableSound(false)) {
                mSoundOpen = false;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A stream stopped in onPause, which left the status at STOPPING, is restarted here by
        // replaying the surface-available callback; in any other state the call does nothing.
        if (textureView.isAvailable()) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replays the surface-destroyed callback so a stream in SUCCESS is stopped and marked
        // STOPPING for onResume. A stream still LOADING is not stopped here.
        if (textureView.isAvailable()) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed");
            onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream whatever mPlayerStatus holds at this point.
        mPlayer.stopPlay();
    }

    /**
     * Marks LOADING and shows the spinner before asking the player to start. A false return means
     * the start failed at once and is reported through onPlayerStatus with getLastError; otherwise
     * the result arrives later through onPlayerStatus, because this activity is passed as the
     * callback.
     */
    private void startRealPlay(SurfaceTexture texture) {
        mPlayerStatus = PlayerStatus.LOADING;
        this.progressBar.setVisibility(View.VISIBLE);
        this.playHintText.setVisibility(View.GONE);
        mPlayer.setSurfaceTexture(texture);
        if (!mPlayer.startRealPlay(mUri, this)) {
            onPlayerStatus(Status.FAILED, mPlayer.getLastError());
        }
    }

    /**
     * May run on a player thread, so every view and status change is posted to the UI thread. The
     * spinner is hidden for any status. SUCCESS keeps the screen on, and FAILED and EXCEPTION show
     * the code in hex; for example, errorCode 255 is shown as "ff". Any other status only hides
     * the spinner.
     */
    @WorkerThread
    @Override
    public void onPlayerStatus(@NonNull final Status status, final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (status == Status.SUCCESS) {
                    mPlayerStatus = PlayerStatus.SUCCESS;
                    playHintText.setVisibility(View.GONE);
                    textureView.setKeepScreenOn(true);
                } else if (status == Status.FAILED) {
                    mPlayerStatus = PlayerStatus.FAILED;
                    playHintText.setVisibility(View.VISIBLE);
                    playHintText.setText(MessageFormat.format("预览失败，错误码：{0}", Integer.toHexString(errorCode)));
                } else if (status == Status.EXCEPTION) {
                    mPlayerStatus = PlayerStatus.EXCEPTION;
                    playHintText.setVisibility(View.VISIBLE);
                    playHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString(errorCode)));
                }
            }
        });
    }

    /**
     * Restarts only after a stop made by onSurfaceTextureDestroyed; the first start comes from
     * mHandler. The view's own texture is used rather than the surface argument.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayerStatus == PlayerStatus.STOPPING) {
            startRealPlay(textureView.getSurfaceTexture());
            Log.d(TAG, "onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Stops only a stream that reached SUCCESS. Returning false means TextureView does not release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay");
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private boolean getPreviewUri() {
        return true;
    }


    // 延时 2 秒后通知 mHandler 开始预览
    class TimeThread extends Thread {
        /**
         * The two-second sleep runs off the main thread so the UI is not blocked. If the sleep is
         * interrupted, no message is sent and nothing starts the stream.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                Message msg = new Message();
                msg.what = 1;  //消息(一个整型值)
                mHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    TimerTask startPlayTask = new TimerTask() {
        @Override
        public void run() {
            if (mPlayerStatus != PlayerStatus.SUCCESS) {
                startRealPlay(textureView.getSurfaceTexture());
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it runs on
     * the main thread's looper. A message with what 1 starts playback unless the page is finishing
     * or destroyed or the stream is already in SUCCESS.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !isFinishing() && !isDestroyed()) {  //判断消息码是否是1，页面已关闭则不再预览
                // 更新界面
                if (!(mPlayerStatus == PlayerStatus.SUCCESS)) {
                    if (getPreviewUri()) {
                        startRealPlay(textureView.getSurfaceTexture());
                    }
                }
            }
        }

    };

    /**
     * The maximise button closes the page; comparing against mBtnMax1 keeps the listener inert if
     * it is attached to another view.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.equals(mBtnMax1)) {
                finish();
            }
        }
    }
}
