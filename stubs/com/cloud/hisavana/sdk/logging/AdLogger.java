// Stand-in for the HiSavana ad SDK (outside ad service): its logger writes to logcat.
package com.cloud.hisavana.sdk.logging;

import android.util.Log;

/** Stand-in for the HiSavana ad SDK's logger. */
public class AdLogger {
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void log(String msg) {
        Log.d("ssp", msg);
    }

    public void logMessage(String msg) {
        Log.d("ssp", msg);
    }

    public void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
