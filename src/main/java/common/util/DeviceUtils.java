/*
 * Two static reads of platform identity, with nothing cached between calls.
 */
package common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts read from the platform.
 */
public class DeviceUtils {

    /**
     * The platform's ANDROID_ID; null or empty when the device has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maker, model and Android release, as "maker/model/release".
     */
    public static String getDeviceInfo(Context context) {
        // Reads only Build constants, so the result is the same for the whole process.
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
}
