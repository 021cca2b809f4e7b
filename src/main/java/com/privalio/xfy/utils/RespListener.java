package com.privalio.xfy.utils;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The answer to a GetRequest: getResp with the JSON body, or doFailed when the request failed.
 * Volley calls both on the main thread.
 */
public abstract class RespListener implements Response.Listener<JSONObject>, Response.ErrorListener {

    public RespListener(Activity activity) {
    }

    public abstract void getResp(JSONObject json);

    public abstract void doFailed();

    @Override
    public void onResponse(JSONObject response) {
        getResp(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        doFailed();
    }
}
