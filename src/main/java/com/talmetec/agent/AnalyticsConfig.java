/*
 * Holds the analytics agent's process-wide settings as mutable static fields, with device
 * identifiers cached in plain static fields on first use.
 */
package com.talmetec.agent;

import android.content.Context;
import android.text.TextUtils;

import common.util.DeviceUtils;

public class AnalyticsConfig {

    private static String cachedDeviceId = null;
    private static String cachedDeviceInfo = null;

    public static String appKey = null;
    public static String channel = null;

    public static String appVersionName = "";

    public static String appChannelName = "";

    public static boolean debugMode = false;

    public static int platformType;

    private static double[] locationCache = null;

    public static int sessionCount;

    public static boolean catchUncaughtExceptions = true;

    public static boolean collectLocation = true;

    public static boolean reportDeviceInfo = true;

    public static boolean reportOnStart = true;

    public static long sessionTimeout = 30000;

    /**
     * platformType 1 selects the four-part version string; any other value, including the default
     * 0, selects the three-part one.
     */
    public static String getSdkVersion() {
        if (platformType == 1) {
            return "5.6.1.0";
        } else {
            return "5.6.1";
        }
    }

    /**
     * Falls back to DeviceInfoProvider when DeviceUtils yields null or empty. Because the cache
     * test is isEmpty, an empty result is fetched again on every call.
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = DeviceUtils.getDeviceId(context);
            if (TextUtils.isEmpty(cachedDeviceId)) {
                cachedDeviceId = DeviceInfoProvider.get(context).getDeviceId();
            }
        }

        return cachedDeviceId;
    }

    public static void setDebugMode(boolean debugMode) {
        AnalyticsConfig.debugMode = debugMode;
    }

    /**
     * Uses the same caching as getDeviceId but has no fallback, so an empty result is retried on
     * each call.
     */
    public static String getDeviceInfo(Context context) {
        if (TextUtils.isEmpty(cachedDeviceInfo)) {
            cachedDeviceInfo = DeviceUtils.getDeviceInfo(context);
        }
        return cachedDeviceInfo;
    }

    public static double[] getLocation() {
        return locationCache;
    }

}
