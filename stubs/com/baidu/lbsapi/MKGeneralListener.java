// Stand-in for the Baidu panorama SDK's MKGeneralListener: told of the SDK's permission state.
// This stand-in has no key check, so BMapManager never calls it.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
