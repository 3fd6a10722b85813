/*
 * Returns one id per installation, read from the shared preferences file and created only when the
 * stored value is empty.
 */
package com.dranevex.yixuedai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id of this installation: ANDROID_ID, or a random UUID where the device has none. The
 * first id found is stored and returned ever after.
 */
public class UniqueDeviceIDFactory {

    private static final String KEY = "uniqueDeviceId";

    /**
     * Runs in YiXueDaiApplication.onCreate before instance is set, so it reads and writes the
     * preferences through the context it is given.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = SharedData.preferences(context);
        String id = preferences.getString(KEY, "");
        // An empty stored value counts as absent, so a new id is chosen only in that case.
        if (id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            // commit writes synchronously, so the id is on disk before getDeviceId returns, unlike
            // the apply used by SharedData.
            preferences.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
