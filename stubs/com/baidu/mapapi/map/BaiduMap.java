// Stand-in for the Baidu map SDK's BaiduMap: the map shown by a MapView. It keeps the overlays
// added to it, its status (centre and zoom), the traffic and my-location flags and the listeners
// the app sets; the MapView hands it touches, and a tap reaches the marker-click listener when it is
// near a marker, else the map-click listener with the point tapped.
//
// Projection (screen <-> LatLng), linear around the status target at the view's centre:
//   metres per pixel  m = 156543.03392 * cos(target.latitude) / 2^zoom
//   x = width/2  + (lng - target.lng) * 111320 * cos(target.latitude) / m
//   y = height/2 - (lat - target.lat) * 111320 / m
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    static final double METRES_PER_DEGREE = 111320;
    /** A tap this close (dp) to a marker's point is a tap on the marker. */
    private static final float MARKER_HIT_DP = 24;

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(37.8706, 112.5489), 12f);
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            view.invalidate();
        }
    }

    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    /** The overlays on the map, in the order they were added (for drawing and for tests). */
    public final List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = update.applyTo(status);
        view.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        view.invalidate();
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    double metresPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
    }

    PointF toScreen(LatLng point) {
        double m = metresPerPixel();
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        float x = (float) (view.getWidth() / 2.0 + (point.longitude - status.target.longitude) * METRES_PER_DEGREE * cos / m);
        float y = (float) (view.getHeight() / 2.0 - (point.latitude - status.target.latitude) * METRES_PER_DEGREE / m);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        double m = metresPerPixel();
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        double lat = status.target.latitude - (y - view.getHeight() / 2.0) * m / METRES_PER_DEGREE;
        double lng = status.target.longitude + (x - view.getWidth() / 2.0) * m / (METRES_PER_DEGREE * cos);
        return new LatLng(lat, lng);
    }

    /** Every touch goes to the touch listener; the lifting of a finger is a tap at that point. */
    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
    }

    private void tap(float x, float y) {
        float limit = MARKER_HIT_DP * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = limit;
        // Later markers are drawn on top, so they win ties.
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                PointF p = toScreen(((Marker) overlay).position);
                double d = Math.hypot(p.x - x, p.y - y);
                if (d <= best) {
                    best = d;
                    hit = (Marker) overlay;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }
}
