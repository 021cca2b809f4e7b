// Stand-in for the Baidu map SDK's MarkerOptions: builds the Marker that BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean draggable;
    private String title;
    private Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (position == null) {
            throw new IllegalArgumentException("marker position must not be null");
        }
        Marker marker = new Marker(position, title, icon, draggable);
        marker.extraInfo = extraInfo;
        return marker;
    }
}
