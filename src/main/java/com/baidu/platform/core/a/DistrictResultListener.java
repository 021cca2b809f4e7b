package com.baidu.platform.core.a;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;

class DistrictResultListener implements com.baidu.platform.base.d<DistrictResult> {
    final d outer;

    DistrictResultListener(final d d) {
        this.outer = d;
    }

    @Override
    public void a(final DistrictResult districtResult) {
        if ((districtResult != null && districtResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) || !this.outer.b) {
            if (!this.outer.b && this.outer.c != null && districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                districtResult.setCityCode(this.outer.c.getCityCode());
                districtResult.setCenterPt(this.outer.c.getCenterPt());
            }

            this.outer.b = true;
            this.outer.c = null;

            if (this.outer.d != null) {
                this.outer.d.onGetDistrictResult(districtResult);
            }
        } else {
            this.outer.b = false;
            final String cityName = districtResult.getCityName();
            if (cityName != null && !cityName.equals("")) {
                d.f(this.outer, cityName);
                this.outer.c = districtResult;
            } else {
                if (!this.outer.b && this.outer.c != null && districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    districtResult.setCityCode(this.outer.c.getCityCode());
                    districtResult.setCenterPt(this.outer.c.getCenterPt());
                }

                this.outer.b = true;
                this.outer.c = null;

                if (this.outer.d != null) {
                    this.outer.d.onGetDistrictResult(districtResult);
                }
            }
        }
    }
}
