package com.dranevex.yixuedai.volley;

import com.a.a.aa;

import org.json.JSONObject;

/**
 * Ignores both the response and the error.
 */
public class DefaultResponseListener implements ResponseListener<JSONObject> {

    @Override
    public void onError(aa error) {
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
