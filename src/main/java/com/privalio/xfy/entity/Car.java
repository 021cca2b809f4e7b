/*
 * Serializable holder of one record's fields. Most are strings with only getters, so they can't be
 * changed through this class. The coordinates and the selected flag also have setters, so callers
 * can move the point or mark the record chosen after the object is built.
 */
package com.privalio.xfy.entity;

import java.io.Serializable;

public class Car implements Serializable {
    /**
     * Fixed id for Java serialization; changing it makes Car objects serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String cid;
    private String type;
    private String o_name;
    private String address;
    private String speed;
    private String license_plate_number;
    private String brand;
    private String flag;
    private String cmptCode;
    private String account_id;
    /**
     * lng and lat are boxed Doubles with no initializer, so they are null until set; unboxing a
     * null throws NullPointerException.
     */
    private Double lng;
    private Double lat;
    /**
     * Defaults to false; it is not transient, so a selection travels with the object through
     * serialization.
     */
    private boolean selected;

    public String getCid() {
        return cid;
    }

    public String getType() {
        return type;
    }

    public String getO_name() {
        return o_name;
    }

    public String getAddress() {
        return address;
    }

    public String getSpeed() {
        return speed;
    }

    public String getLicense_plate_number() {
        return license_plate_number;
    }

    public String getBrand() {
        return brand;
    }

    public String getFlag() {
        return flag;
    }

    public String getCmptCode() {
        return cmptCode;
    }

    public String getAccount_id() {
        return account_id;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
