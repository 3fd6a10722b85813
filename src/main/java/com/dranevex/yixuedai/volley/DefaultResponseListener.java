/*
 * Listener whose success and error callbacks do nothing, for callers that need no result.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class DefaultResponseListener implements ResponseListener<JSONObject> {

    @Override
    public void onError(VolleyError error) {
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
