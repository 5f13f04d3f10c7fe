package com.syvitia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /** 0 when there is no connected network, else the ConnectivityManager type plus one. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? 0 : info.getType() + 1;
    }

    public static boolean isNetworkConnected(Context context) {
        return app.storage.NetworkUtil.isConnected(context);
    }
}
