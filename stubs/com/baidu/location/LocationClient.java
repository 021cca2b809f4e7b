// Stand-in for the Baidu location SDK's LocationClient: a location device. After start() it reports
// a fix to its listeners on the main thread (once, or every scan span when that is 1000 ms or more)
// until stop(); an unregistered listener gets no more fixes. The position is read at each fix from
// the Java system properties "location.lat" and "location.lng" (default 37.8706, 112.5489 in
// Taiyuan); the address, city, description and nearby places are worked out from the nearest of the
// stand-in's named places (com.baidu.platform.base.Places) when the option asks for them.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.base.Places;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationClient {
    /** Places farther than this are not "nearby" for the POI list. */
    private static final double NEARBY_METRES = 2000;
    /** A fix farther than this from every known place has no address. */
    private static final double KNOWN_AREA_METRES = 50000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Runnable report = this::report;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            mainHandler.post(report);
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private void report() {
        if (!started) {
            return;
        }
        BDLocation location = locate();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (started && option.scanSpan >= 1000) {
            mainHandler.postDelayed(report, option.scanSpan);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(System.getProperty("location.lat", "37.8706"));
        location.longitude = Double.parseDouble(System.getProperty("location.lng", "112.5489"));
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.radius = option.openGps ? 10f : 40f;
        location.satelliteNumber = option.openGps ? 8 : 0;

        List<Places.Place> near = new ArrayList<>(Places.ALL);
        near.sort((a, b) -> Double.compare(a.distanceTo(location.latitude, location.longitude), b.distanceTo(location.latitude, location.longitude)));
        Places.Place nearest = near.get(0);
        if (nearest.distanceTo(location.latitude, location.longitude) > KNOWN_AREA_METRES) {
            return location;
        }
        if (option.needAddress) {
            location.addrStr = "中国" + nearest.address;
            location.city = nearest.city;
        }
        if (option.needLocationDescribe) {
            location.locationDescribe = "在" + nearest.name + "附近";
        }
        if (option.needPoiList) {
            location.poiList = new ArrayList<>();
            for (Places.Place p : near) {
                double d = p.distanceTo(location.latitude, location.longitude);
                if (d <= NEARBY_METRES) {
                    location.poiList.add(new Poi(String.valueOf(Places.ALL.indexOf(p)), p.name, 1 - d / NEARBY_METRES));
                }
            }
        }
        return location;
    }
}
