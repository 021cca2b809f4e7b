// Stand-in for the Baidu map clusterutil's ClusterManager: cluster() replaces the markers it put on
// the map before with one marker per group of items lying within GROUP_DP of each other on screen at
// the map's current zoom. A group of one gets a marker at the item with the item's Bundle as extra
// info; a bigger group gets a marker at the group's mean position titled with the item count. As the
// map's status-change listener it clusters again when the zoom has changed.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.ClusterSubItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterSubItem> implements BaiduMap.OnMapStatusChangeListener {
    private static final float GROUP_DP = 60;

    private final float density;
    private final BaiduMap map;
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, BaiduMap map) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.map = map;
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Forgets the items added so far; their markers go at the next cluster(). */
    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        MapStatus status = map.getMapStatus();
        clusteredZoom = status.zoom;
        // Pixels per degree, the same linear projection the map uses around its centre.
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(status.target.latitude)) / Math.pow(2, status.zoom);
        double pxPerDegLat = 111320 / metresPerPixel;
        double pxPerDegLng = pxPerDegLat * Math.cos(Math.toRadians(status.target.latitude));
        double limit = GROUP_DP * density;

        boolean[] grouped = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            LatLng seed = items.get(i).getPosition();
            List<T> group = new ArrayList<>();
            for (int j = i; j < items.size(); j++) {
                LatLng p = items.get(j).getPosition();
                double dx = (p.longitude - seed.longitude) * pxPerDegLng;
                double dy = (p.latitude - seed.latitude) * pxPerDegLat;
                if (!grouped[j] && Math.hypot(dx, dy) <= limit) {
                    grouped[j] = true;
                    group.add(items.get(j));
                }
            }
            MarkerOptions options;
            if (group.size() == 1) {
                options = new MarkerOptions().position(seed).extraInfo(group.get(0).getBundle());
            } else {
                double lat = 0;
                double lng = 0;
                for (T item : group) {
                    lat += item.getPosition().latitude;
                    lng += item.getPosition().longitude;
                }
                options = new MarkerOptions().position(new LatLng(lat / group.size(), lng / group.size()))
                        .title(String.valueOf(group.size()));
            }
            markers.add((Marker) map.addOverlay(options));
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (!Float.isNaN(clusteredZoom) && status.zoom != clusteredZoom) {
            cluster();
        }
    }
}
