/*
 * Reads and writes string values in one private preferences file. Every static accessor looks the
 * file up again through the application instance, so any caller's edit is seen by the next read.
 * Writes use apply, which updates the in-memory values at once and saves to disk later.
 * preferences(Context) is package-private so UniqueDeviceIDFactory can reach the same file with
 * its own context.
 */
package com.dranevex.yixuedai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranevex.yixuedai.YiXueDaiApplication;

/**
 * String values kept in the application's SharedPreferences file "yixuedai". The static methods
 * reach it through YiXueDaiApplication.instance, which onCreate sets last: code that runs before
 * that (UniqueDeviceIDFactory) goes through preferences(Context) instead.
 */
public class SharedData {

    public static final String PREFERENCES_NAME = "yixuedai";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences() {
        return preferences(YiXueDaiApplication.instance);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
