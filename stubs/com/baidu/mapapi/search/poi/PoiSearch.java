// Stand-in for the Baidu search SDK's PoiSearch: searches the stand-in's list of named places
// (com.baidu.platform.base.Places) for those in the option's city whose name or address contains
// the keyword. Like a server's answer, the result reaches the listener later, on the main thread.
// destroy() refuses later searches and drops the answers of searches not yet delivered.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.platform.base.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when the search cannot be sent (destroyed, no listener, no city). */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || listener == null || option.city == null || option.city.isEmpty()) {
            return false;
        }
        String keyword = option.keyword == null ? "" : option.keyword;
        List<PoiInfo> found = new ArrayList<>();
        for (Places.Place place : Places.ALL) {
            boolean inCity = place.city.contains(option.city) || option.city.contains(place.city);
            if (inCity && (place.name.contains(keyword) || place.address.contains(keyword))) {
                PoiInfo info = new PoiInfo();
                info.name = place.name;
                info.address = place.address;
                info.city = place.city;
                info.location = new LatLng(place.latitude, place.longitude);
                found.add(info);
            }
        }
        final PoiResult result = new PoiResult(found);
        final OnGetPoiSearchResultListener target = listener;
        mainHandler.post(() -> {
            if (!destroyed) {
                target.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
