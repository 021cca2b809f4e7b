package com.galravio.bysk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.bysk.entity.Vehicle;
import com.galravio.bysk.interfaces.EventCallBack;
import com.galravio.bysk.socket.Client;

import java.net.SocketAddress;

/**
 * Bound service holding the talkback connection. start() opens the stream that the talkback
 * reply named (media_address.audio_address) on the gateway's media address; the car's audio
 * frames (G.726 32 kbit/s) go to the callback's onVoice, and sendVoiceMsg sends recorded audio.
 */
public class VoiceService extends Service {

    private final IBinder binder = new DataBinder();
    private EventCallBack callBack;
    private SocketAddress address;
    private Client client;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void init(EventCallBack callBack, SocketAddress address) {
        this.callBack = callBack;
        this.address = address;
    }

    public synchronized void start(int channel, String audioAddress) {
        closeSocket();
        client = new Client(address, audioAddress, new Client.OnFrame() {
            @Override
            public void onFrame(byte[] frame) {
                callBack.onVoice(frame, 0, frame.length);
            }
        });
    }

    public synchronized void sendVoiceMsg(byte[] data, Vehicle vehicle) {
        if (client != null) {
            client.send(data);
        }
    }

    public synchronized void closeSocket() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    @Override
    public void onDestroy() {
        closeSocket();
        super.onDestroy();
    }

    public class DataBinder extends Binder {
        public VoiceService getService() {
            return VoiceService.this;
        }
    }
}
