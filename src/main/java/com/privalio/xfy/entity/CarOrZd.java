/*
 * Serializable group record holding ids, a name, a type, two int counts and two lists of Car. Only
 * sid has a setter; the other fields are read-only through this class.
 */
package com.privalio.xfy.entity;

import java.io.Serializable;
import java.util.List;

public class CarOrZd implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sid;
    private String oid;
    private String oname;
    private String type;
    private int cdNum;
    private int wcNum;
    /**
     * Neither list has an initializer, so each is null until filled; both hold Car, which is
     * Serializable.
     */
    private List<Car> orgwc;
    private List<Car> wcList;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getOid() {
        return oid;
    }

    public String getOname() {
        return oname;
    }

    public String getType() {
        return type;
    }

    public int getCdNum() {
        return cdNum;
    }

    public int getWcNum() {
        return wcNum;
    }

    public List<Car> getOrgwc() {
        return orgwc;
    }

    public List<Car> getWcList() {
        return wcList;
    }
}
