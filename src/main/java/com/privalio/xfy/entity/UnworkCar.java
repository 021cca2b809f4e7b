/*
 * Read-only holder of an oname and two int counts, orgdmnm and orwxmnm.
 */
package com.privalio.xfy.entity;

public class UnworkCar {

    private String oname;
    private int orgdmnm;
    private int orwxmnm;

    public String getOname() {
        return oname;
    }

    public int getOrgdmnm() {
        return orgdmnm;
    }

    public int getOrwxmnm() {
        return orwxmnm;
    }
}
