// Stand-in for the Hikvision video player SDK's HikVideoPlayer: no stream is decoded here. A play
// request for an rtsp:// URL with a host reports SUCCESS through the callback, any other URL
// reports FAILED with an error code; sound can be switched only while playing.
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.net.URI;

public class HikVideoPlayer {

    /** No URL was given. */
    private static final int ERROR_NO_URL = 0x0017;
    /** The URL is not an rtsp:// URL with a host. */
    private static final int ERROR_BAD_URL = 0x0018;
    /** Not playing, so there is nothing to switch or stop. */
    private static final int ERROR_NOT_PLAYING = 0x0019;

    private SurfaceTexture surfaceTexture;
    private volatile boolean playing;
    private boolean soundOn;
    private int lastError;

    HikVideoPlayer() {
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /** false (see getLastError) when there is no URL; otherwise the outcome comes through the callback. */
    public boolean startRealPlay(final String url, final HikVideoPlayerCallback callback) {
        if (url == null || url.isEmpty()) {
            lastError = ERROR_NO_URL;
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isRtsp(url)) {
                    playing = true;
                    log("playing " + url);
                    callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, 0);
                } else {
                    lastError = ERROR_BAD_URL;
                    log("cannot play " + url);
                    callback.onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, ERROR_BAD_URL);
                }
            }
        }, "HikVideoPlayer").start();
        return true;
    }

    public boolean stopPlay() {
        if (!playing) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        playing = false;
        soundOn = false;
        return true;
    }

    /** Nothing records here, so there is never a recording to stop. */
    public boolean stopRecord() {
        lastError = ERROR_NOT_PLAYING;
        return false;
    }

    public boolean enableSound(boolean enable) {
        if (!playing) {
            lastError = ERROR_NOT_PLAYING;
            return false;
        }
        soundOn = enable;
        return true;
    }

    public int getLastError() {
        return lastError;
    }

    private static boolean isRtsp(String url) {
        try {
            URI uri = new URI(url);
            return "rtsp".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static void log(String msg) {
        if (HikVideoPlayerFactory.printLog) {
            Log.d("HikVideoPlayer", msg);
        }
    }
}
