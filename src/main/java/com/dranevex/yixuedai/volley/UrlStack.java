package com.dranevex.yixuedai.volley;

import com.a.a.a.l;
import com.a.a.p;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The HTTP stack used on API 9 and above.
 */
public class UrlStack extends l {

    @Override
    public HttpResponse a(p<?> request,
                          Map<String, String> additionalHeaders) {
        // Merges headers as HttpClientStack does, with per-request values overriding the defaults.
        Map<String, String> additionHeaders = RequestManager.getDefaultHeaders();
        if (additionalHeaders != null && additionalHeaders.size() > 0) {
            additionHeaders.putAll(additionalHeaders);
        }

        return super.a(request, additionHeaders);
    }

}
