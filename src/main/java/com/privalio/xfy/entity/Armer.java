/*
 * A unit record that can be passed in Intent extras because it is Serializable.
 */
package com.privalio.xfy.entity;

import java.io.Serializable;
import java.util.List;

public class Armer implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String oid;
    private String zid;
    private String o_name;
    private String allotCarsId;
    private String allotCarsName;
    private String gotTime;
    private String arrived;
    /**
     * Boxed Double, so a missing coordinate is null, and unboxing it into a double throws
     * NullPointerException.
     */
    private Double lng;
    private Double lat;
    /**
     * Serialized with the object, so every Car in a non-null list must itself be serializable or
     * writing the Armer fails.
     */
    private List<Car> carList;

    public String getOid() {
        return oid;
    }

    public String getZid() {
        return zid;
    }

    public String getO_name() {
        return o_name;
    }

    public String getAllotCarsId() {
        return allotCarsId;
    }

    /**
     * The allotted car ids and names are the only fields, besides carList, that can be changed
     * after creation.
     */
    public void setAllotCarsId(String allotCarsId) {
        this.allotCarsId = allotCarsId;
    }

    public String getAllotCarsName() {
        return allotCarsName;
    }

    public void setAllotCarsName(String allotCarsName) {
        this.allotCarsName = allotCarsName;
    }

    public String getGotTime() {
        return gotTime;
    }

    public String getArrived() {
        return arrived;
    }

    public Double getLng() {
        return lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setCarList(List<Car> carList) {
        this.carList = carList;
    }
}
