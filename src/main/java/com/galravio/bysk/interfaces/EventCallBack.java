package com.galravio.bysk.interfaces;

/**
 * Events of the car video client: services bound, replies, and the media received.
 */
public interface EventCallBack {
    void onDataStart();

    void onVideoStart();

    void onVoiceStart();

    void onDataDisconnect();

    /** A reply of the data connection and the request type it answers. */
    void onData(int msgType, String msgContent);

    /** A video frame (H.264 Annex B) of the channel; length is data's length. */
    void onVideo(byte[] data, int channel, int length);

    /** Talkback audio from the car: length bytes of data from start. */
    void onVoice(byte[] data, int start, int length);

    void onVoiceStatus(double status, String message);
}
