/*
 * Three levels, debug, info and error, each written under the YiXueDai tag.
 */
package com.dranevex.yixuedai.util;

/**
 * The app's log, under one tag, on android.util.Log.
 */
public class Log {

    private static final String TAG = "YiXueDai";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text null before it is logged.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    /**
     * For failures (DBManager's copy of the database).
     */
    public static void log(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
