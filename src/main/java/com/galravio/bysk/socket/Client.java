package com.galravio.bysk.socket;

import com.galravio.bysk.utils.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * One media connection to the gateway, on its own thread: connects, names the stream (the
 * media_address of a realMediaReq reply) as "address;", then reads frames, each a 4-byte
 * big-endian length and that many bytes, and hands each to the listener until closed.
 */
public class Client extends Thread {

    public interface OnFrame {
        void onFrame(byte[] frame);
    }

    private final SocketAddress address;
    private final String stream;
    private final OnFrame onFrame;
    private final Socket socket = new Socket();
    private volatile DataOutputStream out;

    public Client(SocketAddress address, String stream, OnFrame onFrame) {
        super("Client " + stream);
        this.address = address;
        this.stream = stream;
        this.onFrame = onFrame;
        start();
    }

    @Override
    public void run() {
        try {
            socket.connect(address, 10000);
            DataOutputStream o = new DataOutputStream(socket.getOutputStream());
            o.write((stream + ";").getBytes(StandardCharsets.UTF_8));
            out = o;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                try {
                    onFrame.onFrame(frame);
                } catch (RuntimeException e) {
                    // a frame the player cannot take does not end the stream
                    LogUtil.e("Client", "frame not taken: " + e);
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    /** Sends a frame in the same framing; dropped while not connected. */
    public void send(byte[] frame) {
        DataOutputStream o = out;
        if (o == null) {
            return;
        }
        try {
            synchronized (o) {
                o.writeInt(frame.length);
                o.write(frame);
            }
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
