/*
 * Runs a bound Android service that keeps one TCP connection open and sends text commands for live
 * video, talk-back, recorded-file search and playback, and heartbeats. A caller binds, gets the
 * instance through DataBinder, and must call start first, since every send method writes through
 * the socket object created there. Socket events come back as messages to the handler, which
 * updates the connection flags and passes received text through splitData to the data callback.
 * Each request method builds a command path with query fields, tags it with a fresh session id
 * recorded in typeMap where it does so, and includes the shared token set by register.
 */
package com.galravio.bysk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.galravio.bysk.entity.BackFile;
import com.galravio.bysk.entity.Search;
import com.galravio.bysk.entity.User;
import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.OnDataCallBack;
import com.galravio.bysk.socket.Client;
import com.galravio.bysk.socket.SocketTCP;
import com.galravio.bysk.utils.CommonUtil;
import com.galravio.bysk.utils.FormatUtil;
import com.galravio.bysk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataService extends Service {

    /**
     * Returned from onBind; bound components cast it to DataBinder to reach this instance.
     */
    public Binder iBinder = new DataBinder();
    /**
     * Static and shared by all requests; register replaces it with a new UUID, and every later
     * command carries that value.
     */
    public static String commToken = "";
    /**
     * Checked by register, openVideo, realMediaReq and cmdReqHeart, and cleared on disconnect
     * event 7.
     */
    public boolean isRegist = false;
    public boolean isConnect = false;
    private SocketTCP socketTCP;
    private Client client;
    /**
     * Maps each generated session id to one of the REQUEST_TYPE constants, so the kind of a
     * request can be looked up by its session.
     */
    public Map<String, Integer> typeMap = new HashMap<>();
    /**
     * callBack gets each received JSON message, and onDisconnect is called with an empty string
     * when connecting fails or the link drops.
     */
    private OnDataCallBack callBack, onDisconnect;

    public static final int REQUEST_TYPE_REAL_TIME_VIDEO_OPEN = 1;
    public static final int REQUEST_TYPE_REAL_TIME_VIDEO_CTRL = 2;
    public static final int REQUEST_TYPE_REGISTER = 3;
    public static final int REQUEST_TYPE_BACK_FILE_SEARCH = 4;
    public static final int REQUEST_TYPE_BACK_FILE_OPEN = 5;
    public static final int REQUEST_TYPE_HEARTBEAT = 6;
    public static final int REQUEST_TYPE_OTHER = 7;

    public static final int REQUEST_TYPE_REAL_TIME_TALK_BACK = 8;

    // Socket events: 1 connected, 2 connect failed, 6 data received, 7 disconnected, 1000 exit
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isConnect = true;
                    LogUtil.i("连接成功");
                    break;
                case 2:
                    LogUtil.i("连接失败");
                    onDisconnect.onData("");
                    break;
                case 6:
                    try {
                        // Decodes with the platform default charset (UTF-8 on Android), which
                        // matches the UTF-8 used when sending.
                        String result = new String((byte[]) msg.obj);
                        splitData(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    isRegist = false;
                    isConnect = false;
                    LogUtil.e("连接已断开!");
                    onDisconnect.onData("");
                    break;
                case 1000:
                    System.exit(0);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Must run before any request method, because those methods dereference socketTCP; the handler
     * passed here is how SocketTCP reports connect, data and disconnect events.
     */
    public void start(SocketAddress address, final OnDataCallBack callBack, final OnDataCallBack onDisconnect) {
        this.callBack = callBack;
        this.onDisconnect=onDisconnect;
        socketTCP = new SocketTCP(address, handler);
    }

    // Splits concatenated JSON objects ("}{") into separate messages
    private void splitData(String data) {
        if (this.callBack == null) {
            return;
        }
        if (!data.contains("}{")) {
            this.callBack.onData(data);
            return;
        }
        // Example: "{a}{b}{c}" splits into "{a", "b", "c}"; the first piece gets "}" appended, the
        // middle gets both braces and the last gets "{" prepended, giving "{a}", "{b}", "{c}".
        String[] arr = data.split("\\}\\{");
        for (int i = 0; i < arr.length; i++) {
            String msg = arr[i];
            if (i == 0) {
                msg = msg + "}";
            } else if (i == arr.length - 1) {
                msg = "{" + msg;
            } else {
                msg = "{" + msg + "}";
            }
            this.callBack.onData(msg);
        }
    }

    public void openVideo(User user, Vehicle vehicle, int type, String[] arr) {
        if (!isRegist) {
            register(user);
        }
        // Any nonzero type moves numbering to start at 5 instead of 1, so with three entries type
        // 0 gives channels 1, 2, 3 and type 1 gives 5, 6, 7.
        if (type != 0) {
            type = 4;
        }
        // A non-empty entry first gets a control command with ctrlCmd 0 before its open request;
        // an empty entry gets only the open request.
        for (int i = 0; i < arr.length; i++) {
            if (!TextUtils.isEmpty(arr[i])) {
                realMediaCtrl(vehicle, 0, type + i + 1, user);
            }
            realMediaReq(user, vehicle, type + i + 1, 0);
        }
    }

    /**
     * Uses the same channel numbering as openVideo, but sends the control command for every entry
     * whatever its content, and does not register first.
     */
    public void switchVideo(User user, Vehicle vehicle, int type, String[] arr) {
        if (type != 0) {
            type = 4;
        }
        for (int i = 0; i < arr.length; i++) {
            realMediaCtrl(vehicle, 0, type + i + 1, user);
            realMediaReq(user, vehicle, type + i + 1, 0);
        }
    }

    /**
     * Registers first when needed, so the command below is built with the token register has just
     * set.
     */
    public void realMediaReq(User user, Vehicle vehicle, int channel, int datatype) {
        if (!isRegist) {
            register(user);
        }
        int protocol = 0;
        // Here only the GA系列 type gets protocol 2 and every other type gets 1, unlike
        // realMediaCtrl, which has a third value.
        if ("GA系列".equals(vehicle.type)) {
            protocol = 2;
        } else {
            protocol = 1;
        }
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_REAL_TIME_VIDEO_OPEN);
        String cmdSend = "/v3/realMediaReq.do?device=" + vehicle.terminalNo + "&channel=" + channel + "&datatype=" + datatype
                + "&codetype=" + 1 + "&clientType=" + 2 + "&token=" + commToken + "&session=" + session
                + "&username=" + user.name + "&protocolType=" + protocol + ";";
        LogUtil.i("发送通道数据:" + channel);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once registered; otherwise a new commToken is made on each call, and the user's
     * name and sid go with it.
     */
    public void register(User user) {
        if (isRegist) {
            return;
        }
        String session = UUID.randomUUID().toString();
        commToken = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_REGISTER);
        String cmdSend = "/v3/register.do?token=" + commToken + "&clientType=2&session=" +
                session + "&username=" + user.name + "&userkey=" +
                user.sid + ";";
        LogUtil.i("发送数据:/v3/register.do session=" + session);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Protocol is 2 for GA系列, 1 for GF-1078 and 0 for any other type; datatype is fixed at 0 and
     * codetype at 1.
     */
    public void realMediaCtrl(Vehicle vehicle, int ctrlCmd, int channel, User user) {
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_REAL_TIME_VIDEO_CTRL);
        int protocol = 0;
        if ("GA系列".equals(vehicle.type)) {
            protocol = 2;
        } else if ("GF-1078".equals(vehicle.type)) {
            protocol = 1;
        } else {
            protocol = 0;
        }
        String cmdSend = "/v3/realMediaCtrl.do?device=" + vehicle.terminalNo + "&channel=" + channel
                + "&protocolType=" + protocol + "&ctrlcmd=" + ctrlCmd +
                "&datatype=" + 0 + "&codetype=" + 1 + "&clientType=2&token=" + commToken + "&session=" + session +
                "&username=" + user.name + ";";
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls register directly; register returns at once when already registered, so the token is
     * unchanged in that case.
     */
    public void videoFileSearch(Search.Data data, Vehicle vehicle, User user) {
        register(user);
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_BACK_FILE_SEARCH);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, Object> map = new HashMap<>();
        map.put("device", vehicle.terminalNo);
        map.put("channel", data.ChannelSelection);
        try {
            // Joins the date in data.time with an hour:minute value, parses it in the device's
            // default time zone, and divides the millisecond result by 1000 to send epoch seconds.
            long begintime = format.parse(data.time + " " + data.startTime).getTime() / 1000;
            long endtime = format.parse(data.time + " " + data.endTime).getTime() / 1000;
            map.put("begintime", begintime);
            map.put("endtime", endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        map.put("alarmSign", 0);
        map.put("datatype", 1);
        map.put("codetype", 1);
        map.put("storgetype", 0);
        map.put("clientType", 2);
        map.put("token", commToken);
        map.put("session", session);
        // Types other than GA系列 and GF-1078 get no protocolType field at all.
        if ("GA系列".equals(vehicle.type)) {
            map.put("protocolType", 2);
        } else if ("GF-1078".equals(vehicle.type)) {
            map.put("protocolType", 1);
        }
        map.put("username", user.name);
        String params = CommonUtil.getParams(map);
        String cmdSend = "/v3/devRecordQuery.do" + params;
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Talk-back uses a fixed channel per type, 1 for GA系列 and 36 for GF-1078; any other type keeps
     * channel -1 and protocol 0.
     */
    public void realTalkBack(User user, Vehicle vehicle, int datatype) {
        int protocol = 0;
        int channel = -1;
        if ("GA系列".equals(vehicle.type)) {
            protocol = 2;
            channel = 1;
        } else if ("GF-1078".equals(vehicle.type)) {
            protocol = 1;
            channel = 36;
        }
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_REAL_TIME_TALK_BACK);
        String cmdSend = "/v3/realMediaReq.do?device=" + vehicle.terminalNo + "&channel=" + channel + "&datatype=" + datatype
                + "&codetype=" + 1 + "&clientType=" + 2 + "&token=" + commToken + "&session=" + session
                + "&username=" + user.name + "&protocolType=" + protocol;
        FormatUtil.str2HexStr(cmdSend);
        LogUtil.i("发送数据:" + cmdSend);
        try {
            // Unlike the other commands, this one has no trailing semicolon and is wrapped by
            // FormatUtil.generalPackage with "0" plus the terminal number and "01" before sending.
            socketTCP.sendMsg(FormatUtil.generalPackage(cmdSend.getBytes("utf-8"), "0" + vehicle.terminalNo, "01"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the session the caller passes in instead of making one, and adds nothing to typeMap;
     * codetype comes from the caller rather than being fixed at 1.
     */
    public void realTalkBackCtrl(Vehicle vehicle, int ctrlCmd, String session, User user, int codeType) {
        int protocol = 0;
        int channel = -1;
        if ("GA系列".equals(vehicle.type)) {
            protocol = 2;
            channel = 1;
        } else if ("GF-1078".equals(vehicle.type)) {
            protocol = 1;
            channel = 36;
        }
        String cmdSend = "/v3/realMediaCtrl.do?device=" + vehicle.terminalNo + "&channel=" + channel
                + "&protocolType=" + protocol + "&ctrlcmd=" + ctrlCmd +
                "&datatype=" + 0 + "&codetype=" + codeType + "&clientType=2&token=" + commToken + "&session=" + session +
                "&username=" + user.name + ";";
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list entry's begintime and endtime are divided by 1000 to send seconds; only the GA系列
     * type also sends the file name as startoff.
     */
    public void videoFile(BackFile.ListFile listFile, Vehicle vehicle, User user) {
        register(user);
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_BACK_FILE_OPEN);
        Map<String, Object> map = new HashMap<>();
        map.put("device", vehicle.terminalNo);
        map.put("channel", listFile.channel);
        map.put("begintime", listFile.begintime / 1000);
        map.put("endtime", listFile.endtime / 1000);
        map.put("datatype", 4);
        map.put("codetype", 1);
        map.put("storgetype", 0);
        map.put("clientType", 2);
        map.put("token", commToken);
        map.put("session", session);
        map.put("playspeed", 0);
        map.put("username", user.name);
        if ("GA系列".equals(vehicle.type)) {
            map.put("protocolType", 2);
            map.put("startoff", listFile.fileName);
        } else if ("GF-1078".equals(vehicle.type)) {
            map.put("protocolType", 1);
        }
        String params = CommonUtil.getParams(map);
        String cmdSend = "/v3/devRecReq.do" + params;
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks to the file's begintime in seconds; the session here is a UUID object, not a string,
     * and is not recorded in typeMap.
     */
    public void devRecCtrl(BackFile.ListFile listFile, Vehicle vehicle, User user, int ctrl) {
        register(user);
        Map<String, Object> map = new HashMap<>();
        map.put("device", vehicle.terminalNo);
        map.put("channel", listFile.channel);
        map.put("seekpos", listFile.begintime / 1000);
        map.put("ctrlcmd", ctrl);
        map.put("playspeed", 0);
        map.put("output", "json");
        map.put("token", commToken);
        map.put("session", UUID.randomUUID());
        map.put("username", user.name);
        if ("GA系列".equals(vehicle.type)) {
            map.put("protocolType", 2);
        } else if ("GF-1078".equals(vehicle.type)) {
            map.put("protocolType", 1);
        }
        String params = CommonUtil.getParams(map);
        String cmdSend = "/v3/devRecCtrl.do" + params;
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when not registered; devChn is added only when it is non-empty, so the
     * heartbeat then carries just the session and token.
     */
    public void cmdReqHeart(User user, String devChn) {
        if (!isRegist) {
            return;
        }
        String session = UUID.randomUUID().toString();
        typeMap.put(session, REQUEST_TYPE_HEARTBEAT);
        Map<String, Object> map = new HashMap<>();
        map.put("session", session);
        map.put("token", commToken);
        if (!TextUtils.isEmpty(devChn)) {
            map.put("devChn", devChn);
        }
        String params = CommonUtil.getParams(map);
        String cmdSend = "/v3/cmdReqHeart.do" + params;
        LogUtil.i("发送数据:" + cmdSend);
        try {
            socketTCP.sendMsg(cmdSend.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void test(User user, Vehicle vehicle, int channel, int datatype) {

    }


    /**
     * Binder for in-process binding; getService hands back the outer service instance so callers
     * can call its methods directly.
     */
    public class DataBinder extends Binder {

        public DataService getService() {
            return DataService.this;
        }

    }
}
