/*
 * Serializable, read-only name with lng and lat as primitive doubles, which default to 0.0 rather
 * than null.
 */
package com.privalio.xfy.entity;

import java.io.Serializable;

public class Importent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private double lng;
    private double lat;

    public String getName() {
        return name;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
