package com.galravio.bysk.record;

/**
 * Receives the recorded audio buffers for talkback.
 */
public interface RecordStreamListener {
    void onRecording(byte[] recordBuffer, int start, int end);
}
