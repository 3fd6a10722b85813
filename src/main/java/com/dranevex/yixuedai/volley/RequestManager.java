/*
 * Static front door to Volley: initialize builds the single request queue, image cache and loader,
 * and the default header map, and must run before any send. There are three ways to send:
 * sendRequest passes replies through CommonResponseListener.handleResponse and its status-code
 * logic, sendJsonRequest hands the raw JSON to a generic listener, and sendMapRequest sends a
 * form-style map. Each request gets the app's RetryPolicy with one retry, and both HTTP stacks
 * pull default headers from here on every request.
 */
package com.dranevex.yixuedai.volley;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.http.UrlConfig;
import com.dranevex.yixuedai.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;

    private static ImageLoader.ImageCache imageCache;

    private RequestManager() {
    }

    /**
     * Throws if initialize has not run yet, so every send fails fast instead of using a null
     * queue.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("request queue not initialized");
        }
    }

    public static void sendRequest(int method, String url, String postBody, final CommonResponseListener listener) {
        // The default timeout is 2 * 60 * 1000 = 120000 ms.
        sendRequest(method, url, postBody, listener, 2 * 60 * 1000);
    }

    public static void sendRequest(int method, String url, String postBody, final CommonResponseListener listener, int timeoutInMs) {
        Log.info("request url : " + url);
        Log.info("请求参数：" + postBody);

        JSONObject jsonObject = null;
        try {
            // If the body is not valid JSON, the error is only printed, jsonObject stays null, and
            // the request is still sent with that null body.
            jsonObject = new JSONObject(postBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.info("返回的明文数据:" + jsonObject.toString());
                // Success goes to handleResponse rather than onResponse, so the listener's
                // codeInfo handling and dialog dismissal run.
                listener.handleResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError);
            }
        });

        // With one retry and multiplier 1, Volley's DefaultRetryPolicy grows the timeout by itself
        // after a failure, so 120000 ms becomes 240000 ms for the second attempt.
        request.setRetryPolicy(new RetryPolicy(timeoutInMs, 1, 1f));

        getRequestQueue().add(request);
    }

    public static void sendJsonRequest(int method, String url, String postBody, final ResponseListener<JSONObject> listener) {
        sendJsonRequest(method, url, postBody, listener, 2 * 60 * 1000);
    }

    public static void sendJsonRequest(int method, String url, String postBody, final ResponseListener<JSONObject> listener, int timeoutInMs) {
        Log.debug("request url : " + url);
        Log.debug("请求参数：" + postBody);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(postBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.info("返回的明文数据:" + jsonObject.toString());
                // Unlike sendRequest, the reply reaches the listener unchanged, with no codeInfo
                // checks.
                listener.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(volleyError);
            }
        });

        request.setRetryPolicy(new RetryPolicy(timeoutInMs, 1, 1f));

        getRequestQueue().add(request);
    }

    public static void sendMapRequest(int method, String url, Map<String, String> params, ResponseListener<JSONObject> listener) {
        sendMapRequest(method, url, params, listener, 2 * 60 * 1000);
    }

    public static void sendMapRequest(int method, String url, Map<String, String> params, ResponseListener<JSONObject> listener, int timeoutInMs) {
        Log.debug("request url : " + url);

        JsonRequest request = new JsonRequest(method, url, listener);
        // Retry policy and params are set before the request is queued, because the queue may
        // dispatch it as soon as it is added.
        request.setRetryPolicy(new RetryPolicy(timeoutInMs, 1, 1f));
        request.setParams(params);
        getRequestQueue().add(request);
    }

    public static void initialize(Context applicationContext) {

        // 必须设置URL
        UrlConfig.init(applicationContext);

        // API 9及以上使用UrlStack, 以下使用HttpClientStack
        requestQueue = Volley.newRequestQueue(applicationContext, Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new UrlStack() : new HttpClientStack());
        // Images are cached in memory and in files under the app cache directory.
        imageCache = new VolleyImageCache(applicationContext);
        imageLoader = new ImageLoader(requestQueue,
                imageCache);
        initDefaultHeaders();
    }

    private static Map<String, String> defaultHeaders;

    public static Map<String, String> getDefaultHeaders() {
        // Returns a new mutable copy on every call, or an empty map before initialization, so
        // callers may add to it freely.
        return defaultHeaders == null ? new HashMap<String, String>() : new HashMap<String, String>(defaultHeaders);
    }

    private static void initDefaultHeaders() {

        defaultHeaders = new HashMap<String, String>();
        defaultHeaders.put("User-Agent", YiXueDaiApplication.userAgent);
        defaultHeaders.put("contentType", "application/json; charset=utf-8");
        defaultHeaders.put("Connection", "Keep-Alive");
        defaultHeaders.put("Charset", "UTF-8");

        // Version values are literals here and in the WebView agent suffix in Util; change them
        // together.
        defaultHeaders.put("platform", "android");
        defaultHeaders.put("platform_version", Build.VERSION.RELEASE);
        defaultHeaders.put("device_guid", YiXueDaiApplication.uniqueDeviceId);
        defaultHeaders.put("version_code", String.valueOf(1));
        defaultHeaders.put("version_name", "1.0.2");

    }
}
