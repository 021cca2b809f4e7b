/*
 * Writes info and error messages to android.util.Log, under the fixed tag "bysk" unless the caller
 * gives a tag.
 */
package com.galravio.bysk.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "bysk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
