/*
 * Drives a vehicle video client by binding three Android services and reacting to the JSON replies
 * the data service sends back. startService must run first, because dataService, videoService and
 * voiceService stay null until their ServiceConnection callbacks fire, and the request methods
 * call into them directly. Replies reach onData, which finds each reply's request type through its
 * session in dataService.typeMap. It starts video sockets for opened channels, records the
 * talk-back session and audio address, and forwards parsed replies to the EventCallBack. A Handler
 * heartbeat, first posted when the data service connects, reports the opened channels every 60
 * seconds until stopService removes it.
 */
package com.galravio.bysk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.galravio.bysk.entity.BackFile;
import com.galravio.bysk.entity.Search;
import com.galravio.bysk.entity.User;
import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.EventCallBack;
import com.galravio.bysk.interfaces.OnDataCallBack;
import com.galravio.bysk.interfaces.OnVoiceCallBack;
import com.galravio.bysk.service.DataService;
import com.galravio.bysk.service.VideoService;
import com.galravio.bysk.service.VoiceService;
import com.galravio.bysk.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

public class BSJVideo implements OnDataCallBack, OnVoiceCallBack {

    private VideoService videoService;
    private DataService dataService;
    private VoiceService voiceService;

    /**
     * Each flag is set when its connection callback runs and cleared by stopService, so
     * stopService only unbinds services whose callbacks have run.
     */
    private boolean isDataConnected;
    private boolean isVideoConnected;
    private boolean isVoiceConnected;

    private SocketAddress mDataAddress;
    private SocketAddress mVideoAddress;
    /**
     * Audio address from the last talk-back reply, used once that session later reports status 1.
     */
    private String mVoiceAddress;

    /**
     * Session of the last talk-back reply; onData matches later replies against it and
     * closeRealTimeTalk sends it back.
     */
    private String mTalkSession;

    private Context mContext;

    private Vehicle mVehicle;

    private User mUser;

    private EventCallBack mCallBack;

    /**
     * 标记session关联的视频通道 0,1,2,3
     */
    private String[] openedVideo = {"", "", "", ""};

    private boolean isOpen = false;

    /**
     * Text of a reply that failed to parse, prefixed to the next delivery so that a JSON object
     * split across two deliveries can be parsed as one.
     */
    private String errStr = null;

    private volatile boolean isPlay = false;

    /**
     * Reply session per video index 0 to 3, written when a channel opens.
     */
    public String[] session = new String[4];

    private Map<Integer, SurfaceView> surfaceViews = new HashMap<Integer, SurfaceView>();
    /**
     * One player per SurfaceView, filled by initSurfaceView and stopped and emptied by
     * stopService.
     */
    private Map<SurfaceView, VideoPlayer> videoPlayers = new HashMap<SurfaceView, VideoPlayer>();
    /**
     * Channel passed to voiceService.start; it stays 0 unless the talk-back reply changes it.
     */
    private int mChannel = 0;
    private Search mSearch;


    private ServiceConnection dataConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataService = ((DataService.DataBinder) service).getService();
            dataService.start(mDataAddress, BSJVideo.this, onDisconnect);
            // The first heartbeat is posted 60 seconds after the data service connects, and the
            // handler re-posts each one.
            handler.sendEmptyMessageDelayed(HEARTBEAT, 60000);
            mCallBack.onDataStart();
            isDataConnected = true;
        }
    };

    private OnDataCallBack onDisconnect = new OnDataCallBack() {
        @Override
        public void onData(String data) {

        }
    };

    private ServiceConnection videoConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            videoService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoService = ((VideoService.DataBinder) service).getService();
            videoService.init(mCallBack, mVideoAddress);

            mCallBack.onVideoStart();

            isVideoConnected = true;
        }
    };

    private OnVoiceCallBack mVoiceCallBack;

    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceService.DataBinder) service).getService();
            voiceService.init(mCallBack, mVideoAddress);

            mCallBack.onVoiceStart();

            isVoiceConnected = true;


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video

    /**
     * Message code the handler checks to recognise heartbeat messages.
     */
    private static final int HEARTBEAT = 1888;

    public BSJVideo(Context context) {
        mContext = context;
    }

    /**
     * The callback is required because every connection callback calls it without a null check.
     * Binding completes asynchronously, so the other methods can only be used after the matching
     * onServiceConnected has run.
     */
    public void startService(EventCallBack callBack, SocketAddress dataAddress, SocketAddress videoAddress) {

        if (callBack == null) {
            throw new NullPointerException();
        }
        mCallBack = callBack;

        mDataAddress = dataAddress;
        mVideoAddress = videoAddress;

        Intent dataIntent = new Intent(mContext, DataService.class);
        mContext.bindService(dataIntent, dataConnection, Context.BIND_AUTO_CREATE);

        Intent videoIntent = new Intent(mContext, VideoService.class);
        mContext.bindService(videoIntent, videoConnection, Context.BIND_AUTO_CREATE);

        Intent voiceIntent = new Intent(mContext, VoiceService.class);
        mContext.bindService(voiceIntent, voiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopService() {

        // Heartbeats are removed first so that none fires while the data service is being unbound.
        handler.removeMessages(HEARTBEAT);
        for (VideoPlayer videoPlayer : videoPlayers.values()) {
            videoPlayer.stop();
        }
        videoPlayers.clear();

        // Data and video are unbound together and only when both are connected; if only one of
        // them connected, neither is unbound here.
        if (isDataConnected && isVideoConnected) {
            mContext.unbindService(dataConnection);
            mContext.unbindService(videoConnection);
            isVideoConnected = false;
            isDataConnected = false;
        }

        if (isVoiceConnected) {
            mContext.unbindService(voiceConnection);
            isVoiceConnected = false;
        }
    }

    /**
     * The player's decoders and audio output are created now; the video decoder is only configured
     * once the surface exists.
     */
    public void initSurfaceView(SurfaceView surfaceView) {
        VideoPlayer videoPlayer = new VideoPlayer(surfaceView);
        videoPlayer.initData();

        videoPlayers.put(surfaceView, videoPlayer);
    }

    public void openRealTimeVideo(Vehicle vehicle, int channel) {
        // Switching to a vehicle with a different vid clears the per-channel surface map.
        if (mVehicle != null && mVehicle.vid != vehicle.vid) {
            surfaceViews.clear();
        }
        mVehicle = vehicle;
        dataService.realMediaReq(mUser, vehicle, channel, 0);
    }

    public void sendVoiceMsg(byte[] data, Vehicle vehicle) {
        voiceService.sendVoiceMsg(data, vehicle);
    }

    public void openPlayBackVideo(BackFile.ListFile file, Vehicle vehicle, User user) {
        dataService.videoFile(file, vehicle, user);
    }

    public void playBackSearch(Search.Data data, Vehicle vehicle, User user) {
        dataService.videoFileSearch(data, vehicle, user);
    }

    public void openRealTimeTalk(User user, Vehicle vehicle) {
        // 对讲的应答按这辆车的类型选通道
        this.mVehicle = vehicle;
        // The vehicle stored above is read by onData when the talk-back reply arrives.
        dataService.realTalkBack(user, vehicle, 0x02);
    }

    /**
     * This restarts with the saved address only if the service is bound; otherwise it does
     * nothing.
     */
    public void reStartDataService() {
        if (dataService != null) {
            dataService.start(mDataAddress, this, onDisconnect);
        }

    }

    @Override
    public void onData(String data) {
        LogUtil.i("", data);
        LogUtil.i(data);
        int videoIndex = 0;
        // Joins any leftover text, so a delivery that ends mid-object and the next one that
        // finishes it are parsed together.
        if (errStr != null) {
            data = errStr + data;
        }
        Map<String, Object> map = null;
        Gson gson;
        try {
            gson = new Gson();
            // Gson maps JSON numbers to Double for Object values, which is why status is read
            // through double casts below.
            map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            errStr = null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // 只留一次：留下的开头接上下一段仍解析不了，就一起丢掉
            errStr = errStr == null ? data : null;
        }
        // Nothing is forwarded for text that did not parse or that parsed to null.
        if (map == null) {
            return;
        }


        // The request type is looked up by the reply's session; sessions missing from the map get
        // 0.
        Integer cmdType = dataService.typeMap.get(map.get("session"));
        if (cmdType == null) {

            cmdType = 0;

        }

        // mTalkSession is only set by the talk-back case further down, so the reply that first
        // opens a talk session is not matched here. Later replies on that session are matched, and
        // status 1 starts the voice stream.
        if (map.get("session").equals(mTalkSession)) {


            if (((double) map.get("status") == 1)) {
                voiceService.start(mChannel, mVoiceAddress);
            }

            mCallBack.onVoiceStatus((double) map.get("status"), (String) map.get("info"));

        }

        switch (cmdType) {
            case DataService.REQUEST_TYPE_REAL_TIME_VIDEO_OPEN:
            case DataService.REQUEST_TYPE_BACK_FILE_OPEN:
                if ("".equals((String) map.get("info"))) {
                    isOpen = true;
                }
                // Status 2 carries media_address.video_address, whose second underscore-separated
                // field is the channel number.
                if ((double) map.get("status") == 2) {
                    LinkedTreeMap<String, Object> adressMap = (LinkedTreeMap<String, Object>) map.get("media_address");
                    String adress = (String) adressMap.get("video_address");

                    String[] str = adress.split("_");
                    int channel = Integer.parseInt(str[1]);
                    Log.i("testChannel", "" + channel);

                    // Channels fold into four slots: 9 becomes 1, 6 becomes 2, and 2 stays 2. Only
                    // channels 0 to 11 land inside the four-entry arrays.
                    videoIndex = channel;
                    if (videoIndex > 7) {
                        videoIndex = videoIndex - 8;
                    } else if (videoIndex > 3) {
                        videoIndex = videoIndex - 4;
                    }

                    isPlay = true;

                    session[videoIndex] = (String) map.get("session");
                    videoService.start(videoIndex, adress);

                    // The heartbeat sends this entry: the first two address fields plus 0 for
                    // real-time or 2 for playback, so an address A_5_B becomes A_5_0.
                    openedVideo[videoIndex] = str[0] + "_" + str[1] + "_" + (cmdType == DataService.REQUEST_TYPE_REAL_TIME_VIDEO_OPEN ? 0 : 2);
                } else if ((double) map.get("status") != 1) {
                    String status = (String) map.get("info");
                }

                break;

            case DataService.REQUEST_TYPE_REAL_TIME_VIDEO_CTRL:


                break;

            // Although default comes before later cases, Java still matches those cases by value;
            // only unlisted types land here, and they are reported as REQUEST_TYPE_OTHER.
            default:
                cmdType = DataService.REQUEST_TYPE_OTHER;
                String errorMsg = (String) map.get("info");

                break;


            // Stores the session and audio address that are used once that session later reports
            // status 1.
            case DataService.REQUEST_TYPE_REAL_TIME_TALK_BACK:
                mTalkSession = (String) map.get("session");

                LinkedTreeMap<String, Object> adressMapVoice = (LinkedTreeMap<String, Object>) map.get("media_address");
                mVoiceAddress = (String) adressMapVoice.get("audio_address");

                if ("".equals(mVehicle.type)) {
                    mChannel = 0x24;
                } else if ("".equals(mVehicle.type)) {
                    mChannel = 0x01;
                }


                break;
            // Marks registration done; loginUserName clears the flag before each new register
            // request.
            case DataService.REQUEST_TYPE_REGISTER:
                dataService.isRegist = true;
                String s = (String) map.get("info");
                break;

            case DataService.REQUEST_TYPE_BACK_FILE_SEARCH:
                Gson gson2 = new Gson();
                // The whole reply text, including any joined leftover, is parsed again as a
                // BackFile.
                BackFile backFile = gson2.fromJson(data, BackFile.class);
                if (backFile.listFile != null) {
                    int number = backFile.listFile.size();

                }

                break;
        }
        // Every parsed reply reaches the callback with its type, replaced for unlisted types, and
        // its joined text.
        mCallBack.onData(cmdType, data);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * BSJVideo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HEARTBEAT) {
                String channel = "";
                // Non-empty entries are joined with "|" and the trailing separator is cut, so {"",
                // "A_1_0", "", "B_3_2"} gives A_1_0|B_3_2. With no channel open, an empty string
                // is sent.
                for (int i = 0; i < openedVideo.length; i++) {
                    if (TextUtils.isEmpty(openedVideo[i])) {
                        continue;
                    } else {
                        channel += openedVideo[i] + "|";
                    }
                }
                if (channel.length() > 0) {
                    channel = channel.substring(0, channel.length() - 1);
                }
                dataService.cmdReqHeart(mUser, channel);
                // Re-posting here keeps the heartbeat at one per minute until stopService removes
                // it.
                handler.sendEmptyMessageDelayed(HEARTBEAT, 60000);
            }
        }
    };

    /**
     * The user is kept for later requests even when the data service is not yet bound; in that
     * case no register request is sent.
     */
    public void loginUserName(User user) {
        mUser = user;
        if (dataService != null) {
            dataService.isRegist = false;
            dataService.register(user);
        }
    }

    /**
     * The search is sent only for a known vehicle whose type is not the empty string, whose state
     * is 1 or 2 and whose ACC is 0. mSearch stays set when a check returns early and is cleared
     * once the request is sent.
     */
    public void videoFileSearch(Search search) {
        if (mVehicle == null) {
            return;
        }
        mSearch = search;

        if ("".equals(mVehicle.type)) {
            return;
        }
        if (mVehicle.state != 1 && mVehicle.state != 2) {
            return;
        }

        if (mVehicle.ACC != 0) {
            return;
        }

        dataService.videoFileSearch(mSearch.data, mVehicle, mUser);
        mSearch = null;

    }

    public void closeDevRec(BackFile.ListFile file, Vehicle vehicle, User user) {
        dataService.devRecCtrl(file, vehicle, user, 0x02);
        // Closes video socket 0 whatever channel the file used.
        videoService.closeSocket(0);
    }

    public void closeRealTimeTalk(Vehicle vehicle, User user) {
        // Sends the session saved from the last talk-back reply.
        dataService.realTalkBackCtrl(vehicle, 0x04, mTalkSession, user, 0x02);
        voiceService.closeSocket();
    }

    /**
     * The same channel number goes into the control request and serves as the socket index.
     */
    public void closeRealMedia(Vehicle vehicle, String session, User user, int channel) {
        dataService.realMediaCtrl(vehicle, 0, channel, user);
        videoService.closeSocket(channel);

    }


    @Override
    public void onVoice(byte[] data, int sampleRate, int channel) {

    }


}
