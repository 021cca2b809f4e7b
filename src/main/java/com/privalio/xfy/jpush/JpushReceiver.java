/*
 * Branches on the broadcast's action. Extras are parsed by extra(), which turns a missing or
 * malformed value into an empty object, so each has() check fails instead of throwing. Other
 * actions are ignored.
 */
package com.privalio.xfy.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.privalio.xfy.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the push client's broadcasts on: an alarm's notification starts the alarm sound, an opened
 * notification opens the alarm (extra with sid, bid) or the article (extra with aid), and a custom
 * message goes to MainActivity as MESSAGE_RECEIVED_ACTION.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            // The message text and the raw extras string are forwarded as received, without
            // parsing.
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(msgIntent);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Only notifications whose extras contain sid start the sound.
            if (extra(bundle).has("sid")) {
                Warning.getInstance().start(context);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            JSONObject extra = extra(bundle);
            // aid is tested first, so extras holding both aid and sid open the article screen;
            // extras with neither open nothing.
            Class<?> screen = extra.has("aid") ? JpushNewsActivity.class : extra.has("sid") ? JpushJqingActivity.class : null;
            if (screen != null) {
                Intent i = new Intent(context, screen);
                // The whole bundle is passed on, so the opened screen reads the same extras.
                i.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP
                // closes activities above an existing instance of the screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }
        }
    }

    private static JSONObject extra(Bundle bundle) {
        try {
            // Bundle.getString with a default also returns "{}" when the key is present but holds
            // null.
            return new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
        } catch (JSONException e) {
            // Malformed JSON becomes an empty object, so every has() check is false.
            return new JSONObject();
        }
    }
}
