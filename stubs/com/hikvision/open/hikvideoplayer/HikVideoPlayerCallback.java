// Stand-in for the Hikvision video player SDK's HikVideoPlayerCallback: the player reports the
// outcome of a play request through onPlayerStatus, from a worker thread.
package com.hikvision.open.hikvideoplayer;

public interface HikVideoPlayerCallback {

    enum Status {
        SUCCESS, FAILED, EXCEPTION
    }

    void onPlayerStatus(Status status, int errorCode);
}
