package com.privalio.xfy.jpush;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * The sound of a pushed alarm: the system's default alarm sound, played once through; stop() ends it
 * early, and start() stops a sound that is still playing before it plays the next.
 */
public class Warning {
    private static final Warning INSTANCE = new Warning();
    private MediaPlayer player;

    public static Warning getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        stop();
        // null when the device has no alarm sound it can play
        player = MediaPlayer.create(context.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (player != null) {
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
