/*
 * Static entry points that forward page and lifecycle events to one shared PageTrackerCore. A null
 * or empty page name, or a null pause context, is logged and not forwarded.
 */
package com.talmetec.agent;

import android.content.Context;
import android.text.TextUtils;

import common.util.Logger;

public class PageTracker {

    private static final PageTrackerCore tracker = new PageTrackerCore();

    /**
     * onResume and reportError forward without the null check that onPause applies.
     */
    public static void onResume(Context context) {
        tracker.onResume(context);
    }

    public static void reportError(Context context, String error) {
        tracker.reportError(context, error);
    }

    public static void beginPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            tracker.beginPage(pageName);
        } else {
            Logger.log("MobclickAgent", "pageName is null or empty");
        }
    }

    /**
     * Only flips the shared AnalyticsConfig flag; nothing is forwarded to the tracker.
     */
    public static void setAutoLocation(boolean enabled) {
        AnalyticsConfig.collectLocation = enabled;
    }

    public static void onPause(Context context) {
        if (context == null) {
            Logger.log("MobclickAgent", "unexpected null context in onResume");
            return;
        }
        tracker.onPause(context);
    }

    public static void endPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            tracker.endPage(pageName);
        } else {
            Logger.log("MobclickAgent", "pageName is null or empty");
        }
    }

}
