package com.dranevex.yixuedai.volley;

import com.a.a.a.t;
import com.a.a.a.u;
import com.a.a.aa;
import com.dranevex.yixuedai.util.Log;

/**
 * Logs each image delivery and ignores errors.
 */
public class DefaultImageListener implements u {

    @Override
    public void a(t response, boolean isImmediate) {
        Log.a("downloaded image: " + response.b());
    }

    @Override
    public void a(aa error) {
    }
}
