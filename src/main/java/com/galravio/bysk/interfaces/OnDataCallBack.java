package com.galravio.bysk.interfaces;

/**
 * Receives each JSON reply of the gateway's data connection.
 */
public interface OnDataCallBack {
    void onData(String data);
}
