// Stand-in for the Baidu map SDK's CircleOptions: builds the circle overlay BaiduMap.addOverlay adds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Collects a circle's settings; newOverlay throws without a centre, otherwise builds a Circle from
 * them.
 */
public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private Stroke stroke;
    private int fillColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (center == null) {
            throw new IllegalArgumentException("circle center must not be null");
        }
        return new Circle(center, radius, fillColor, stroke);
    }
}
