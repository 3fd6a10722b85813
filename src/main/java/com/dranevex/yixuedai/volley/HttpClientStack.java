package com.dranevex.yixuedai.volley;

import android.net.http.AndroidHttpClient;

import com.a.a.a.h;
import com.a.a.p;
import com.dranevex.yixuedai.YiXueDaiApplication;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The HTTP stack used below API 9, with the application user agent.
 */
public class HttpClientStack extends h {

    public HttpClientStack() {
        super(AndroidHttpClient.newInstance(YiXueDaiApplication.userAgent));
    }

    @Override
    public HttpResponse a(p<?> request,
                          Map<String, String> additionalHeaders) {

        // getDefaultHeaders returns a fresh copy, so merging here never alters the shared
        // defaults. Per-request headers replace defaults of the same name.
        Map<String, String> additionHeaders = RequestManager.getDefaultHeaders();
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            additionHeaders.putAll(additionalHeaders);
        }
        return super.a(request, additionHeaders);
    }

}
