/*
 * Image callback that only logs the request URL of each delivered image and ignores load errors.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dranevex.yixuedai.util.Log;

public class DefaultImageListener implements ImageListener {

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        Log.debug("downloaded image: " + response.getRequestUrl());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
