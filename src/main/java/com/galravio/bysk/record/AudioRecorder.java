package com.galravio.bysk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records the microphone for talkback (8000 Hz, mono, 16-bit PCM) on a thread of its own while
 * started, and hands each buffer it reads to the listener's onRecording(buffer, 0, bytesRead).
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 8000;
    private volatile boolean recording;

    public void start(final RecordStreamListener listener) {
        recording = true;
        new Thread("AudioRecorder") {
            @Override
            public void run() {
                int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                byte[] buffer = new byte[size];
                record.startRecording();
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        listener.onRecording(Arrays.copyOf(buffer, read), 0, read);
                    }
                }
                record.stop();
                record.release();
            }
        }.start();
    }

    public void stop() {
        recording = false;
    }
}
