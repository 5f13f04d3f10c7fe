/*
 * Gates Android logging by one process-wide level: d, log and a all log at debug and need debug or
 * verbose, while e needs error or above.
 */
package com.jalvator.ads.admanager.log;

import android.util.Log;

/**
 * Log of the ad SDK. Nothing is written until the app raises the level with setLoggingLevel.
 */
public class AdLog {
    /**
     * Checks compare ordinals, so reordering these constants changes which levels log.
     */
    public enum LOG_LEVEL {
        none, error, debug, verbose
    }

    public static final String TAG = "OptAd";
    /**
     * Volatile, so a level set on one thread is seen by loggers on others.
     */
    private static volatile LOG_LEVEL level = LOG_LEVEL.none;

    public static void setLoggingLevel(LOG_LEVEL newLevel) {
        // Null resets to none rather than failing later in ordinal().
        level = newLevel != null ? newLevel : LOG_LEVEL.none;
    }

    public static boolean isShowDLog() {
        return level.ordinal() >= LOG_LEVEL.debug.ordinal();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowDLog() && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (level.ordinal() >= LOG_LEVEL.error.ordinal() && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void a(String msg) {
        d(TAG, msg);
    }
}
