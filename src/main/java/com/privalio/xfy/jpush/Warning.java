package com.privalio.xfy.jpush;

public class Warning {
    private static final Warning INSTANCE = new Warning();

    public static Warning getInstance() {
        return INSTANCE;
    }

    public void stop() {
    }
}
