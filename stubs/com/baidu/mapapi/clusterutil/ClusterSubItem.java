// Stand-in for the Baidu map clusterutil's item type used by the app: a point to cluster, with the
// Bundle its own marker carries as extra info.
package com.baidu.mapapi.clusterutil;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class ClusterSubItem {
    private final LatLng position;
    private final Bundle bundle;

    public ClusterSubItem(LatLng position, Bundle bundle) {
        this.position = position;
        this.bundle = bundle;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
