package com.privalio.xfy.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Objects kept as JSON strings in the app's SharedPreferences files.
 */
public class SharedPreferenceUtils {

    /** The object stored as JSON under key in the preferences file, or null when there is none. */
    public static <T> T get(Class<T> clazz, Context context, String file, String key) {
        String json = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }

    public static void put(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
