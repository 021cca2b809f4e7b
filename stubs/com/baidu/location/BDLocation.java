// Stand-in for the Baidu location SDK's BDLocation: one location fix as a LocationClient reports it.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    String time;
    int locType;
    double latitude;
    double longitude;
    float radius;
    int satelliteNumber;
    String addrStr;
    String city;
    String locationDescribe;
    List<Poi> poiList;

    BDLocation() {
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** km/h; the stand-in device stands still. */
    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /** Metres; the stand-in device measures no height. */
    public double getAltitude() {
        return 0d;
    }

    /** Degrees; the stand-in device has no heading. */
    public float getDirection() {
        return -1f;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** The mobile operator; 0 = unknown (the stand-in device has no SIM). */
    public int getOperators() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
