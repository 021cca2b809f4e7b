// Stand-in for the Baidu map SDK's Marker: a point overlay with an icon, a title and extra info.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final String title;
    final BitmapDescriptor icon;
    final boolean draggable;

    Marker(LatLng position, String title, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
