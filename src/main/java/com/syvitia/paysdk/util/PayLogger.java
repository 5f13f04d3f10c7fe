package com.syvitia.paysdk.util;

import android.util.Log;

/**
 * Log switch of the pay SDK; PayCenter.setDebug turns it on for the whole process.
 */
public final class PayLogger {
    public static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.d("PaySDK", msg);
        }
    }
}
