/*
 * Read-only pair of a type string and an int number.
 */
package com.privalio.xfy.entity;

public class Cnum {

    private String type;
    private int number;

    public String getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }
}
