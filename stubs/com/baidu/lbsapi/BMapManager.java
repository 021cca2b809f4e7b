// Stand-in for the Baidu panorama SDK's BMapManager: the engine manager an application holds and
// initialises once before showing panoramas. Here it only remembers its listener.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    private MKGeneralListener listener;

    public BMapManager(Context context) {
    }

    /** Returns whether the manager is ready: it is once it has a listener. */
    public boolean init(MKGeneralListener listener) {
        this.listener = listener;
        return listener != null;
    }
}
