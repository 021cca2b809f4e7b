// Stand-in for the Baidu map SDK's SDKInitializer: remembers the application context the app
// initialises the map SDK with (there is no native engine to start here).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
