/*
 * Passes district search results to searcher.d.onGetDistrictResult, holding back at most one
 * result. If a result is null or not found while b is true and it has a city name, it is kept in
 * c, d.f is called with that name, and b turns false. The next result is then always delivered. If
 * it has no error, it first takes the city code and center point of the kept result.
 */
package com.baidu.platform.core.a;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;

class DistrictResultListener implements com.baidu.platform.base.d<DistrictResult> {
    final d searcher;

    DistrictResultListener(final d searcher) {
        this.searcher = searcher;
    }

    @Override
    public void a(final DistrictResult districtResult) {
        // This branch is taken for any found result and for every result while b is false, so
        // after one held result the following reply is never held again.
        if ((districtResult != null && districtResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) || !this.searcher.b) {
            if (!this.searcher.b && this.searcher.c != null && districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                districtResult.setCityCode(this.searcher.c.getCityCode());
                districtResult.setCenterPt(this.searcher.c.getCenterPt());
            }

            // Setting b back and clearing c lets a later not-found result with a city name be held
            // again.
            this.searcher.b = true;
            this.searcher.c = null;

            if (this.searcher.d != null) {
                this.searcher.d.onGetDistrictResult(districtResult);
            }
        } else {
            this.searcher.b = false;
            final String cityName = districtResult.getCityName();
            if (cityName != null && !cityName.equals("")) {
                d.f(this.searcher, cityName);
                this.searcher.c = districtResult;
            } else {
                if (!this.searcher.b && this.searcher.c != null && districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    districtResult.setCityCode(this.searcher.c.getCityCode());
                    districtResult.setCenterPt(this.searcher.c.getCenterPt());
                }

                this.searcher.b = true;
                this.searcher.c = null;

                if (this.searcher.d != null) {
                    this.searcher.d.onGetDistrictResult(districtResult);
                }
            }
        }
    }
}
