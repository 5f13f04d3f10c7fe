package com.syvitia.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Device id sent with statistics: the Android id of the device, or "" when it cannot be read.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
