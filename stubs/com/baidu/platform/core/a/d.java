// Stand-in for the Baidu search SDK's internal district searcher (com.baidu.platform.core.a.d), with
// just what com.baidu.platform.core.a.DistrictResultListener reads and calls: b (the last answer was
// final), c (a first answer kept while the search is repeated by city name), d (the app's listener)
// and f, which stores the city name in a.
package com.baidu.platform.core.a;

import com.baidu.mapapi.search.district.DistrictResult;

public class d {
    /** Receives the district answers. */
    public interface Listener {
        void onGetDistrictResult(DistrictResult result);
    }

    boolean b = true;
    DistrictResult c;
    Listener d;
    /** The city name the search is repeated for. */
    String a;

    static void f(d searcher, String cityName) {
        searcher.a = cityName;
    }
}
