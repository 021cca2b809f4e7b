package com.privalio.xfy.constants;

/**
 * The car video gateway's address: settings (system properties), so that runs and tests can
 * point them at a gateway on 127.0.0.1; the defaults are the gateway the app names.
 */
public class Constants {
    public static final String CAR_HOST = System.getProperty("car.gateway.host", "203.0.113.10");
    public static final int CAR_DATAADDRESS_PORT = Integer.getInteger("car.gateway.dataPort", 6608);
    public static final int CAR_VIDEOADDRESS_PORT = Integer.getInteger("car.gateway.videoPort", 6609);
}
