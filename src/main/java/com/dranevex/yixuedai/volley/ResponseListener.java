package com.dranevex.yixuedai.volley;

import com.a.a.aa;

/**
 * Receives either the parsed response or the request error.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(aa error);
}
