package com.privalio.xfy.app;

import android.app.Application;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;

import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

public class MyApplication extends Application {

    /** The panorama engine; PanoramaActivity makes it on first use. */
    public BMapManager mBMapManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SDKInitializer.initialize(this);
        JPushInterface.init(this);
    }

    /** Listener of the panorama engine's key check; the app does nothing with its result. */
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int iError) {
        }
    }
}
