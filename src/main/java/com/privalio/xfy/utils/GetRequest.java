package com.privalio.xfy.utils;

import android.app.Activity;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * A Volley GET request whose JSON body goes to the listener's getResp; a failure calls doFailed.
 */
public class GetRequest extends JsonObjectRequest {

    public GetRequest(Activity activity, String url, RespListener listener) {
        super(Method.GET, url, null, listener, listener);
    }
}
