// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes the update that moves the map to
// the values set in a MapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
