/*
 * Lists the cameras under the region code passed in the "code" extra and plays a selected camera's
 * live stream into one TextureView through a single HikVideoPlayer. getlisttask loads the camera
 * rows, then schedules geturltask, which fetches each camera's preview URL in the background and
 * stores it on the model. Tapping a row plays at once if its URL is cached; otherwise it runs task
 * to fetch the URL first. mPlayerStatus tracks the player: startRealPlay sets LOADING, and
 * onPlayerStatus sets the result on the UI thread. onPause stops a playing stream by marking it
 * STOPPING, and onResume restarts only from that state. The max button hands the current URL and
 * name to CampMonitorShowActivity.
 */
package com.privalio.xfy.camp;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privalio.xfy.R;
import com.privalio.xfy.activity.TitleActivity;
import com.privalio.xfy.adapter.CampAdapter;
import com.hikvision.artemis.sdk.HttpPost;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampMonitorListActivity extends TitleActivity implements View.OnClickListener,
    HikVideoPlayerCallback, TextureView.SurfaceTextureListener{

    TextView textView;
    ImageView imageview;
    ListView list;
    private List<CampRegionModel> lists;
    private String parentcode;
    private String camcode;
    private String mName;
    private CampAdapter adapter;
    Button mBtnMax1;
    private HikVideoPlayer mPlayer;
    private String mUri;
    /**
     * Flips only when enableSound reports success, so it reflects the player's last confirmed
     * sound state.
     */
    private boolean mSoundOpen = false;
    private boolean mRecording = false;
    protected TextureView textureView;
    protected ProgressBar progressBar;
    protected TextView playHintText;
    protected LinearLayout l_layout;
    private TableLayout tab;
    private static final String TAG = "PreviewActivity";
    private final int H = ViewGroup.LayoutParams.WRAP_CONTENT;
    private final int W = ViewGroup.LayoutParams.MATCH_PARENT;
    private ArrayList<String> tabCol = new ArrayList();
    /**
     * Moves from IDLE to LOADING in startRealPlay, then to SUCCESS, FAILED or EXCEPTION in
     * onPlayerStatus, and to STOPPING in onSurfaceTextureDestroyed; it is written only on the UI
     * thread.
     */
    private PlayerStatus mPlayerStatus = PlayerStatus.IDLE;
    private ArrayList<HikVideoPlayer> mPlayerlist = new ArrayList<>();
    private ArrayList<String> tabH = new ArrayList<>();
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camp_monitor_list);
    setTitle("监控点区域");
    textView= (TextView) findViewById(R.id.textView);
    imageview= (ImageView) findViewById(R.id.imageview);
    list= (ListView) findViewById(R.id.list);
    mBtnMax1 = (Button) findViewById(R.id.iv_max_pic1);
    textureView = (TextureView) findViewById(R.id.texture_view);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    playHintText =  (TextView) findViewById(R.id.result_hint_text);
    l_layout = (LinearLayout) findViewById(R.id.frame_layout);
    PlayClickListener listener = new PlayClickListener();
    // The player library is initialized before provideHikVideoPlayer creates mPlayer below.
    HikVideoPlayerFactory.initLib(null, true);
    mBtnMax1.setOnClickListener(listener);
    // Looks up the same four views as the lines above, so the fields end up holding the same
    // objects.
    initPlayerViews();
    mPlayer = HikVideoPlayerFactory.provideHikVideoPlayer();
    Intent intent=getIntent();
    lists=new ArrayList<>();
    parentcode=intent.getStringExtra("code");

    Timer timer = new Timer();
    timer.schedule(getlisttask, 100);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // camcode and mName are read later by task and by the max button, so they must be set
            // before either runs.
            camcode = lists.get(position).getCode();
            mName = lists.get(position).getName();
            // A URL is present only if geturltask has already fetched it for this row.
            if (lists.get(position).getUrl() != null) {
                mUri = lists.get(position).getUrl();
                startRealPlay(textureView.getSurfaceTexture());
            } else {
                Timer timer = new Timer();
                // A TimerTask can only be scheduled once, so each request gets its own wrapper
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Delegates to task, which reads camcode set above, writes mUri and posts
                        // startRealPlay to the UI thread.
                        task.run();
                    }
                }, 100);
            }
        }
    });
}

    final class PlayClickListener implements View.OnClickListener {
        // Opens the full-screen preview for the camera currently playing
        @Override
        public void onClick(View v) {
            if(v.equals(mBtnMax1)){
                String url = mUri;
                String name = mName;
                // A null or empty mUri, meaning nothing has been selected or fetched yet, makes
                // the button do nothing.
                if(url!=null && !url.equals("")){
                    Intent intent = new Intent(CampMonitorListActivity.this, CampMonitorShowActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Re-resolves the player views from the current layout; it has no other effect.
     */
    public void initPlayerViews() {
        textureView = (TextureView) findViewById(R.id.texture_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        playHintText =  (TextView) findViewById(R.id.result_hint_text);
        l_layout = (LinearLayout) findViewById(R.id.frame_layout);
    }

    private void executeCaptureEvent() {
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
        }
    }

    private void executeRecordEvent() {
        if (mRecording) {
            mPlayer.stopRecord();
            mRecording = false;
        }

    }

    /**
     * Toggles sound, but only changes mSoundOpen if the player call returns true, so a failed call
     * leaves the state as it was.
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
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause drive the surface callbacks directly. A restart happens only if
        // onPause moved the status to STOPPING.
        if (textureView.isAvailable()) {
            Log.e(TAG, "onResume: onSurfaceTextureAvailable");
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (textureView.isAvailable()) {
            Log.e(TAG, "onPause: onSurfaceTextureDestroyed");
            onSurfaceTextureDestroyed(textureView.getSurfaceTexture());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Only STOPPING restarts playback, so an idle, failed or errored player is not started on
        // resume; the view's own texture is used rather than the parameter.
        if (mPlayerStatus == PlayerStatus.STOPPING) {
            startRealPlay(textureView.getSurfaceTexture());
            Log.d(TAG, "onSurfaceTextureAvailable: startRealPlay");
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Only a successful stream is stopped. Returning false tells TextureView not to release
        // the texture itself.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayerStatus = PlayerStatus.STOPPING;
            mPlayer.stopPlay();
            Log.d(TAG, "onSurfaceTextureDestroyed: stopPlay");
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private void startRealPlay(SurfaceTexture surfaceTexture) {
        // A camera already playing is stopped before the next one starts on the same player.
        if (mPlayerStatus == PlayerStatus.SUCCESS) {
            mPlayer.stopPlay();
        }
        // LOADING is set before starting; the progress bar stays visible until onPlayerStatus
        // hides it.
        this.mPlayerStatus = PlayerStatus.LOADING;
        progressBar.setVisibility(View.VISIBLE);
        playHintText.setVisibility(View.GONE);
        mPlayer.setSurfaceTexture(surfaceTexture);
        // A synchronous start failure is routed through onPlayerStatus with getLastError, so it is
        // shown the same way as a failure reported later by the player.
        if(!mPlayer.startRealPlay(mUri, this)){
            onPlayerStatus(Status.FAILED, mPlayer.getLastError());
        }
    }

    /**
     * The player may call this from a worker thread, so all view and state updates are posted to
     * the UI thread. The error code is shown in hex: 255 becomes "ff" and -1 becomes "ffffffff".
     * The progress bar is hidden for every status.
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
    };


    private boolean getPreviewUri() {
        return true;
    }

    // Fetches the preview URL of the selected camera and starts playing it
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                String data = HttpPost.getCameraPreviewURL(camcode);
                if (data != null) {
                    JSONObject object = new JSONObject(data);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String url = jsonObject.getString("url");
                        mUri = url;
                        if (mUri != null && !mUri.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startRealPlay(textureView.getSurfaceTexture());
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** Shows the empty image and text in place of the list; posted to the UI thread. */
    private final Runnable showEmpty = new Runnable() {
        @Override
        public void run() {
            imageview.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    };

    /**
     * Reads the data.list array, taking cameraName and cameraIndexCode from each entry. A null
     * response, a non-"0" code or an empty array all show the empty views.
     */
    TimerTask getlisttask = new TimerTask() {
        @Override
        public void run() {
            try {
                String data = HttpPost.GetCameras(parentcode);
                if (data != null) {
                    JSONObject object = new JSONObject(data);
                    String code = object.getString("code");
                    if (code.equals("0")) {
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageview.setVisibility(View.GONE);
                                    textView.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                }
                            });
                            // Rows are built off the UI thread into a new list, which the posted
                            // adapter runnable then uses.
                            lists = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                CampRegionModel model = new CampRegionModel();
                                model.setName(jsonArray.getJSONObject(i).getString("cameraName"));
                                model.setCode(jsonArray.getJSONObject(i).getString("cameraIndexCode"));
                                lists.add(model);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter = new CampAdapter(getApplicationContext(), lists);
                                    list.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // This is posted after the adapter runnable, so the URL prefetch is
                            // scheduled once the list is on screen. geturltask is one TimerTask
                            // instance and can be scheduled only once; getlisttask runs once per
                            // activity, so that holds.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Timer timer = new Timer();
                                    timer.schedule(geturltask, 10);
                                }
                            });

                        } else {
                            runOnUiThread(showEmpty);
                        }
                    } else {
                        runOnUiThread(showEmpty);
                    }
                } else {
                    runOnUiThread(showEmpty);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // Prefetches the preview URL of every camera that has none yet
    TimerTask geturltask = new TimerTask() {
        @Override
        public void run() {
            try {
                // Fetches sequentially, one request per camera. Rows that already have a URL are
                // skipped. A failed response leaves the URL null, so a later tap falls back to
                // task. A JSONException stops the loop, leaving the remaining rows without a URL.
                for (int i = 0; i < lists.size(); i++) {
                    CampRegionModel model = lists.get(i);
                    if (model.getUrl() == null) {
                        String data = HttpPost.getCameraPreviewURL(model.getCode());
                        if (data != null) {
                            JSONObject object = new JSONObject(data);
                            String code = object.getString("code");
                            if (code.equals("0")) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                String url = jsonObject.getString("url");
                                model.setUrl(url);
                            }
                        }
                        // Puts the same model object back at its index; the URL was already set on
                        // it above.
                        lists.set(i, model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
}
