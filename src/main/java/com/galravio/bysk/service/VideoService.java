package com.galravio.bysk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.bysk.interfaces.EventCallBack;
import com.galravio.bysk.socket.Client;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Bound service holding one media connection per video channel. start() opens the stream that a
 * realMediaReq reply named (media_address.video_address) on the gateway's video address and hands
 * each frame received to the callback's onVideo with that channel.
 */
public class VideoService extends Service {

    private final IBinder binder = new DataBinder();
    private final Map<Integer, Client> clients = new HashMap<>();
    private EventCallBack callBack;
    private SocketAddress address;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void init(EventCallBack callBack, SocketAddress address) {
        this.callBack = callBack;
        this.address = address;
    }

    public synchronized void start(final int channel, String videoAddress) {
        closeSocket(channel);
        clients.put(channel, new Client(address, videoAddress, new Client.OnFrame() {
            @Override
            public void onFrame(byte[] frame) {
                callBack.onVideo(frame, channel, frame.length);
            }
        }));
    }

    public synchronized void closeSocket(int channel) {
        Client client = clients.remove(channel);
        if (client != null) {
            client.close();
        }
    }

    @Override
    public synchronized void onDestroy() {
        for (Client client : clients.values()) {
            client.close();
        }
        clients.clear();
        super.onDestroy();
    }

    public class DataBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }
}
