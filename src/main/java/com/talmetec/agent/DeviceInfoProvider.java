/*
 * One process-wide instance keeps a context and hands out a UUID that is generated on first use
 * and read back from its own preferences file afterwards.
 */
package com.talmetec.agent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The fallback device id: a random id made once and kept in the app's preferences, so it stays the
 * same across restarts.
 */
public class DeviceInfoProvider {

    private static final String PREFS_NAME = "talmetec_agent";
    private static final String KEY_DEVICE_ID = "device_id";

    private static DeviceInfoProvider instance;

    private final Context context;

    private DeviceInfoProvider(Context context) {
        // Holding the application context, when there is one, keeps the singleton from pinning an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized DeviceInfoProvider get(Context context) {
        if (instance == null) {
            instance = new DeviceInfoProvider(context);
        }
        return instance;
    }

    /**
     * synchronized so two first calls cannot both generate and store different ids.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
