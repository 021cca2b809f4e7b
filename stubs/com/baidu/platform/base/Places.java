// Stand-in data shared by the Baidu POI search and location stand-ins: a small list of named
// places in Taiyuan (what the search "server" knows and what the location device finds nearby).
package com.baidu.platform.base;

import java.util.Arrays;
import java.util.List;

public final class Places {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final double latitude;
        public final double longitude;

        Place(String name, String address, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.city = "太原市";
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** Distance in metres (equirectangular approximation, good at city scale). */
        public double distanceTo(double lat, double lng) {
            double x = Math.toRadians(lng - longitude) * Math.cos(Math.toRadians((lat + latitude) / 2));
            double y = Math.toRadians(lat - latitude);
            return Math.hypot(x, y) * 6371000;
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("迎泽公园", "山西省太原市迎泽区迎泽大街", 37.8606, 112.5542),
            new Place("五一广场", "山西省太原市杏花岭区五一路", 37.8680, 112.5660),
            new Place("太原火车站", "山西省太原市迎泽区迎泽大街东端", 37.8550, 112.5890),
            new Place("柳巷商业街", "山西省太原市迎泽区柳巷南路", 37.8660, 112.5610),
            new Place("山西省博物院", "山西省太原市万柏林区滨河西路北段13号", 37.8886, 112.5369),
            new Place("山西省人民医院", "山西省太原市迎泽区双塔寺街29号", 37.8600, 112.5870),
            new Place("双塔寺", "山西省太原市迎泽区郝庄镇双塔寺街", 37.8520, 112.5960),
            new Place("山西大学", "山西省太原市小店区坞城路92号", 37.7960, 112.5850),
            new Place("晋祠博物馆", "山西省太原市晋源区晋祠镇", 37.7090, 112.4410),
            new Place("太原武宿国际机场", "山西省太原市小店区武宿", 37.7540, 112.6350));

    private Places() {
    }
}
