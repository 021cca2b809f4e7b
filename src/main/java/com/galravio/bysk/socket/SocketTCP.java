package com.galravio.bysk.socket;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The data connection to the gateway. Connects on its own thread and posts to the handler:
 * 1 connected, 2 connect failed, 6 data received (obj = the bytes read), 7 disconnected.
 * sendMsg queues the bytes; they are written in order once connected.
 */
public class SocketTCP implements Runnable {
    private final SocketAddress address;
    private final Handler handler;
    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    public SocketTCP(SocketAddress address, Handler handler) {
        this.address = address;
        this.handler = handler;
        new Thread(this, "SocketTCP").start();
    }

    public void sendMsg(byte[] msg) {
        queue.offer(msg);
    }

    @Override
    public void run() {
        final Socket socket = new Socket();
        try {
            socket.connect(address, 10000);
        } catch (IOException e) {
            handler.sendEmptyMessage(2);
            return;
        }
        handler.sendEmptyMessage(1);
        Thread writer = new Thread("SocketTCP-write") {
            @Override
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    while (true) {
                        out.write(queue.take());
                        out.flush();
                    }
                } catch (Exception e) {
                    // closed or interrupted: the reader reports the disconnection
                }
            }
        };
        writer.start();
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                handler.obtainMessage(6, Arrays.copyOf(buf, n)).sendToTarget();
            }
        } catch (IOException e) {
            // falls through to the disconnection
        }
        writer.interrupt();
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        handler.sendEmptyMessage(7);
    }
}
