/*
 * A zone with its name, a color, a checked-image value as ints, and the Armer entries it lists in
 * zdList.
 */
package com.privalio.xfy.entity;

import java.util.List;

public class Area {

    private String z_name;
    private int color;
    private int checkedImage;
    /**
     * May be null if nothing filled it.
     */
    private List<Armer> zdList;

    public String getZ_name() {
        return z_name;
    }

    public int getColor() {
        return color;
    }

    public int getCheckedImage() {
        return checkedImage;
    }

    public List<Armer> getZdList() {
        return zdList;
    }
}
