// Stand-in for the Hikvision video player SDK's HikVideoPlayerFactory: initialises the library
// (only its log switch here) and hands out players.
package com.hikvision.open.hikvideoplayer;

public class HikVideoPlayerFactory {

    static volatile boolean printLog;

    public static void initLib(String appKey, boolean printLog) {
        HikVideoPlayerFactory.printLog = printLog;
    }

    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayer();
    }
}
