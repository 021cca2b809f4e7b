/*
 * Plays one device stream on one SurfaceView. H.264 video goes through a MediaCodec decoder that
 * renders onto the surface, and A-law audio through a second MediaCodec. G.726 and ADPCM audio are
 * decoded in software, and all audio goes to one 8 kHz mono 16-bit AudioTrack. initData must run
 * before play or playRealTalkBack, and the video decoder only accepts frames after the surface has
 * been created. play routes each packet by its format code, gated by isPlay and isVoice, and stop
 * releases the decoders and the AudioTrack.
 */
package com.galravio.bysk;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravio.bysk.G726.G726_32k;
import com.galravio.bysk.G726.G726_state_s;
import com.galravio.bysk.utils.Adpcm;

import java.nio.ByteBuffer;

public class VideoPlayer {
    private SurfaceView mSurfaceView;

    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static final int VIDEO_WIDTH = 320;
    private static final int VIDEO_HEIGHT = 240;
    private MediaCodec mMediaCodec;

    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;
    private byte[] audioPcmData;
    private int inputBufferIndex;
    private int outputBufferIndex;
    private int audioInputBufferIndex;
    private int audioOutputBufferIndex;
    private ByteBuffer inputBuffer;
    private ByteBuffer audioInputBuffer;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] audioInputBuffers;
    private ByteBuffer[] audioOutputBuffers;
    private ByteBuffer audioOutputBuffer;
    private byte[] videoData;

    private MediaCodec mMcVoice;

    private AudioTrack audioTrack;

    public static boolean realTimeIsOnResume;
    private G726_state_s mBitstream_state_s;

    private LinearLayout mLlScreen;
    private SurfaceView mSvFirst;
    private SurfaceView mSvSecond;
    private SurfaceView mSvThird;
    private SurfaceView mSvFourth;
    private SurfaceView mSvScreen;
    private Activity mActivity;

    private boolean isFrist[] = {true, true, true, true};

    private View mView;

    private ViewPager mVideoViewPager;
    private volatile MediaCodec mMcScreen;
    private volatile boolean isScreen = false;
    private int screenChannel = -1;

    private ImageView mVoiceIv;
    /**
     * When false, play drops video and G.726/ADPCM packets; A-law audio is gated only by isVoice.
     */
    private boolean isPlay = true;
    /**
     * Audio passed to play stays silent until setVoice(true).
     */
    private boolean isVoice = false;


    private MediaCodec mMcFirst;
    private MediaCodec mMcSecond;
    private MediaCodec mMcThird;
    private MediaCodec mMcFourth;

    private int[] top = {0, 0, 0, 0};
    private int touchIndex = -1;

    private boolean isAnimation = false;

    /**
     * Set at the end of initData and cleared by stop.
     */
    private boolean isInit = false;

    public VideoPlayer(SurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
    }

    /**
     * Creates both decoders and the AudioTrack now. Configuring the video decoder waits for
     * surfaceCreated, because it needs the surface to render into.
     */
    public void initData() {

        // 配置MediaFormat
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));

        // 创建解码器
        try {
            mMediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            mMcVoice = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_G711_ALAW);

            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    //Surface view创建后配置解码器
                    mMediaCodec.configure(mediaFormat, holder.getSurface(), null, 0);
                    //启动解码器
                    mMediaCodec.start();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                    try {

                        // Stopping returns the codec to its uninitialized state, so a later
                        // surfaceCreated can configure it again for the new surface. If stopping
                        // throws, the codec reference is dropped.
                        mMediaCodec.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMediaCodec = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 8000 Hz with one channel, matching the AudioTrack below.
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_G711_ALAW, 8000, 1);

        mMcVoice.configure(audioFormat, null, null, 0);
        mMcVoice.start();

        // The track buffer is four times the smallest size the platform reports for this format.
        int bufferLen = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferLen * 4, AudioTrack.MODE_STREAM);
        audioTrack.play();

        isInit = true;

        // One G.726 state is shared by every G.726 packet, so successive packets decode as one
        // continuous stream.
        mBitstream_state_s = G726_32k.g726_init();

    }



    /**
     * Format 1 goes through the A-law codec, 2 through G.726 and 3 through ADPCM into a 1520-byte
     * PCM buffer; -1 and other codes are dropped. Unlike play, this method checks neither isVoice
     * nor isPlay.
     */
    public void playRealTalkBack(byte[] data, int playChannel, int dataFormat) {

        if (dataFormat == -1) {
            return;
        }

        byte[] outg726 = new byte[1520];
        int len = 0;

        if (dataFormat == 0x01) {
            playAudio(mMcVoice, data);
            return;

        } else if (dataFormat == 0x02) {
            len = G726_32k.decoder(mBitstream_state_s, outg726, data, 0, data.length);
        } else if (dataFormat == 0x03) {
            len = Adpcm.decoder(data, 0, data.length, outg726);
        } else {
            return;
        }

        audioTrack.write(outg726, 0, len);
    }

    /**
     * Synchronized so that concurrent play calls do not use the shared codec buffer fields at
     * once; playRealTalkBack is not synchronized.
     */
    public synchronized void play(final int dataFormat, final byte[] data, int delayMillis) {
        switch (dataFormat) {
            case 0x00:      //视频
                videoData = data;

                if (!isPlay) {

                    return;
                }

                // The sleep happens while holding the lock, so it also delays every other play
                // call.
                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                playVideo(mMediaCodec, data);

                break;
            case 0x01:      //alaw

                if (isVoice) {
                    playAudio(mMcVoice, data);
                }
                break;

            case 2:   // G726
            case 3:   // ADPCM
                if (isVoice && isPlay) {
                    // Decoded PCM goes into 1280 bytes here, against 1520 in playRealTalkBack.
                    byte[] outg726 = new byte[1280];
                    int len1 = 0;

                    if (dataFormat == 0x02) {
                        len1 = G726_32k.decoder(mBitstream_state_s, outg726, data, 0, data.length);
                    } else if (dataFormat == 0x03) {
                        len1 = Adpcm.decoder(data, 0, data.length, outg726);
                    } else {
                        return;
                    }

                    audioTrack.write(outg726, 0, len1);
                }

                break;
        }
    }

    /**
     * Queues one packet, then renders every decoded frame that is already ready.
     */
    private void playVideo(MediaCodec codec, byte[] data) {

        inputBuffers = codec.getInputBuffers();
        // 超时以微秒计：输入缓冲全忙时最多等 10 毫秒
        inputBufferIndex = codec.dequeueInputBuffer(10000);
        // If no input buffer frees within the timeout, this packet is dropped.
        if (inputBufferIndex >= 0) {
            inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data, 0, data.length);
            //把数据传给解码器
            codec.queueInputBuffer(inputBufferIndex, 0, data.length, System.currentTimeMillis(), 0);
        }


        bufferInfo = new MediaCodec.BufferInfo();
        // A zero timeout never blocks; frames not yet decoded are rendered by a later call.
        outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);


        while (outputBufferIndex >= 0) {
            //帧控制
            codec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

        }
    }

    /**
     * Follows the same flow as playVideo, except that decoded PCM is copied out and written to the
     * AudioTrack.
     */
    private void playAudio(MediaCodec codec, byte[] data) {

        audioInputBuffers = codec.getInputBuffers();

        // With a zero timeout, the packet is dropped whenever every input buffer is busy.
        audioInputBufferIndex = codec.dequeueInputBuffer(0);
        if (audioInputBufferIndex >= 0) {
            audioInputBuffer = audioInputBuffers[audioInputBufferIndex];
            audioInputBuffer.clear();
            audioInputBuffer.put(data, 0, data.length);
            codec.queueInputBuffer(audioInputBufferIndex, 0, data.length, System.currentTimeMillis() / 1000, 0);
        }

        audioOutputBuffers = codec.getOutputBuffers();
        audioBufferInfo = new MediaCodec.BufferInfo();
        audioOutputBufferIndex = codec.dequeueOutputBuffer(audioBufferInfo, 0);
        while (audioOutputBufferIndex >= 0) {
            // The copy is sized from BufferInfo.size, so only the bytes decoded for this block are
            // written.
            audioPcmData = new byte[audioBufferInfo.size];
            audioOutputBuffer = audioOutputBuffers[audioOutputBufferIndex];//拿到用于存放PCM数据的Buffer
            audioOutputBuffer.get(audioPcmData);//BufferInfo内定义了此数据块的大小
            audioOutputBuffer.clear();//数据取出后一定记得清空此Buffer MediaCodec是内定的
            audioTrack.write(audioPcmData, 0, audioPcmData.length);
            codec.releaseOutputBuffer(audioOutputBufferIndex, true);
            audioOutputBufferIndex = codec.dequeueOutputBuffer(audioBufferInfo, 0);
        }

    }

    /**
     * One try covers every step, so the first failure skips the rest and leaves isInit true.
     */
    public void stop() {

        try {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;

            mMcVoice.stop();
            mMcVoice.release();
            mMcVoice = null;

            // Pausing and flushing discard queued PCM before the track is stopped and released.
            audioTrack.pause();
            audioTrack.flush();

            audioTrack.stop();
            audioTrack.release();

            isInit = false;
        } catch (Exception e) {
            e.printStackTrace();

        }


    }



    /**
     * Affects only play; playRealTalkBack ignores it.
     */
    public void setVoice(boolean isVoice) {
        this.isVoice = isVoice;
    }

    public boolean isVoice() {
        return isVoice;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
