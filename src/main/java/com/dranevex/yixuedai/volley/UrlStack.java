/*
 * Volley stack on HttpURLConnection that, before each request, merges the app-wide default headers
 * from RequestManager with the request's own headers. RequestManager uses it from API 9 up.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UrlStack extends HurlStack {

    @Override
    public HttpResponse performRequest(Request<?> request,
                          Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // A fresh copy each time; request headers added after it override defaults that share a
        // key.
        Map<String, String> headers = RequestManager.getDefaultHeaders();
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            headers.putAll(additionalHeaders);
        }

        return super.performRequest(request, headers);
    }

}
