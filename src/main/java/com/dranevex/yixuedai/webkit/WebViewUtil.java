/*
 * Prepares a WebView load: buildHttpsUrl rewrites the scheme, and syncCookies writes the session
 * values held by YiXueDaiApplication into the process-wide CookieManager for that URL.
 */
package com.dranevex.yixuedai.webkit;

import android.content.Context;
import android.webkit.CookieManager;

import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.User;

/**
 * URL and cookie helpers for the app's web pages.
 */
public class WebViewUtil {

    /**
     * The backend answers over HTTPS only: "http://" becomes "https://", and a URL with no scheme
     * gets "https://". Any other URL is returned as it is.
     */
    public static String buildHttpsUrl(String url) {
        if (url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        if (!url.contains("://")) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * Puts the session into the WebView's cookies for url: studentUUId of the logged-in student (when
     * there is one) and devUUID, the device id.
     */
    public static void syncCookies(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        User user = YiXueDaiApplication.getCurrentUser();
        // Both checks skip the cookie rather than write a value of "null".
        if (user != null && user.studentUUId != null) {
            cookieManager.setCookie(url, "studentUUId=" + user.studentUUId);
        }
        if (YiXueDaiApplication.uniqueDeviceId != null) {
            cookieManager.setCookie(url, "devUUID=" + YiXueDaiApplication.uniqueDeviceId);
        }
    }
}
