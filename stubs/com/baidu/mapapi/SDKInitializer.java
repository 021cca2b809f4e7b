// Stand-in for the Baidu map SDK's SDKInitializer: the app initialises the map SDK with its
// context; there is no native engine to start here, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
