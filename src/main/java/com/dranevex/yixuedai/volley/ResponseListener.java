/*
 * Callback pair for one request: onResponse receives the parsed body of type T, and onError
 * receives the Volley error.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(VolleyError error);
}
