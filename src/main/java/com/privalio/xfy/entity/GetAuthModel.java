/*
 * Read-only pair of an int code and a single string data value.
 */
package com.privalio.xfy.entity;

public class GetAuthModel {

    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
