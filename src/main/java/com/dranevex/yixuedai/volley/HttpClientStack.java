/*
 * Volley HTTP stack on AndroidHttpClient, created with the app's user-agent string. Before each
 * request it merges the app-wide default headers with the request's own headers. RequestManager
 * chooses it for devices below API 9.
 */
package com.dranevex.yixuedai.volley;

import android.net.http.AndroidHttpClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.dranevex.yixuedai.YiXueDaiApplication;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HttpClientStack extends com.android.volley.toolbox.HttpClientStack {

    public HttpClientStack() {
        super(AndroidHttpClient.newInstance(YiXueDaiApplication.userAgent));
    }

    @Override
    public HttpResponse performRequest(Request<?> request,
                          Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        // getDefaultHeaders returns a fresh copy, so adding per-request headers never changes the
        // shared defaults.
        Map<String, String> headers = RequestManager.getDefaultHeaders();
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            // Request headers go in after the defaults, so on a duplicate key the request's value
            // wins; for example, a request's own User-Agent replaces the default one.
            headers.putAll(additionalHeaders);
        }
        return super.performRequest(request, headers);
    }

}
