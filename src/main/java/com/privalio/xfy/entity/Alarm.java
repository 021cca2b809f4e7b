/*
 * An alarm record, read-only: a unit name, place, floor, description, grade, status, creation time
 * and position.
 */
package com.privalio.xfy.entity;

public class Alarm {

    private String sid;
    private String cpname;
    private String place;
    private String floor;
    private String describe;
    private String grade;
    private String status;
    /**
     * A long with no unit given here; it is passed on as is.
     */
    private long created;
    /**
     * Primitive doubles, so a missing coordinate reads as 0.0, not null.
     */
    private double lng;
    private double lat;

    public String getSid() {
        return sid;
    }

    public String getCpname() {
        return cpname;
    }

    public String getPlace() {
        return place;
    }

    public String getFloor() {
        return floor;
    }

    public String getDescribe() {
        return describe;
    }

    public String getGrade() {
        return grade;
    }

    public String getStatus() {
        return status;
    }

    public long getCreated() {
        return created;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }
}
