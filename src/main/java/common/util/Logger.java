/*
 * Writes every message at info level under the given tag.
 */
package common.util;

import android.util.Log;

/**
 * One-line logging to android.util.Log.
 */
public class Logger {

    public static void log(String tag, String text) {
        Log.i(tag, text);
    }
}
