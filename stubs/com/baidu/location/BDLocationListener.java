// Stand-in for the Baidu location SDK's BDLocationListener, in the form the app implements it.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
