/*
 * Callback interface taking a block of voice data with its sample rate and channel.
 */
package com.galravio.bysk.interfaces;

public interface OnVoiceCallBack {
    void onVoice(byte[] data, int sampleRate, int channel);
}
