package com.galravio.bysk.entity;

/**
 * A car as the gateway commands name it: terminalNo is the device number sent as "device".
 */
public class Vehicle {
    public int vid;
    public String plate;
    public String terminalNo;
    public String token;
    public String type;
    public int state;
    public int ACC;
}
