// Stand-in for the Baidu map SDK's MapPoi: a labelled place on the base map. This stand-in's map
// has no base-map labels, so BaiduMap.OnMapClickListener.onMapPoiClick is never called.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {
    private final LatLng position;

    MapPoi(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
