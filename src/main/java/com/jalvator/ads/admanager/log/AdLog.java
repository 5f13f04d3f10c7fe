package com.jalvator.ads.admanager.log;

import android.util.Log;

/**
 * Debug log of the ad SDK. Lines are written only while LOG_LEVEL is at least DEBUG.
 */
public class AdLog {
    public static final int NONE = 0;
    public static final int DEBUG = 1;
    public static final String TAG = "OptAd";
    public static int LOG_LEVEL = NONE;

    public static boolean isShowDLog() {
        return LOG_LEVEL >= DEBUG;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowDLog() && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void a(String msg) {
        d(TAG, msg);
    }
}
