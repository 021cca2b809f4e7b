/*
 * Read-only holder of two strings and a long created value; there are no setters.
 */
package com.privalio.xfy.entity;

public class CarDong {

    private String cpname;
    private String place;
    private long created;

    public String getCpname() {
        return cpname;
    }

    public String getPlace() {
        return place;
    }

    public long getCreated() {
        return created;
    }
}
