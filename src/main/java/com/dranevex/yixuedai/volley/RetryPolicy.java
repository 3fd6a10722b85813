/*
 * Volley retry policy with the same timeout, retry-count and backoff settings as
 * DefaultRetryPolicy. It never retries replies with status 401 or 403. The no-argument form uses
 * 2500 ms, one retry and multiplier 1.
 */
package com.dranevex.yixuedai.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.dranevex.yixuedai.util.Log;

import org.apache.http.HttpStatus;

public class RetryPolicy extends DefaultRetryPolicy {

    public RetryPolicy() {
        super(2500, 1, 1f);
    }

    public RetryPolicy(int initialTimeOutMs, int maxNumRetries, float backOffMultiplier) {
        super(initialTimeOutMs, maxNumRetries, backOffMultiplier);
    }

    @Override
    public void retry(VolleyError e) throws VolleyError {

        // 401 403状态码不重试
        if (e.networkResponse != null && (e.networkResponse.statusCode == HttpStatus.SC_UNAUTHORIZED ||
                e.networkResponse.statusCode == HttpStatus.SC_FORBIDDEN)) {
            Log.debug("网络返回： " + e.networkResponse.statusCode + " 不重试");
            // Rethrowing ends the request at once, so the error reaches the listener without a
            // second attempt.
            throw e;
        }

        super.retry(e);

    }
}
