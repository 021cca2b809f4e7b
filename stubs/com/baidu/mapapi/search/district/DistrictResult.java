// Stand-in for the Baidu search SDK's DistrictResult: an administrative-district search answer
// (city name, city code and centre point), as com.baidu.platform.core.a.DistrictResultListener
// reads and completes it.
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class DistrictResult extends SearchResult {
    private String cityName;
    private int cityCode;
    private LatLng centerPt;

    public String getCityName() {
        return cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public LatLng getCenterPt() {
        return centerPt;
    }

    public void setCenterPt(LatLng centerPt) {
        this.centerPt = centerPt;
    }
}
