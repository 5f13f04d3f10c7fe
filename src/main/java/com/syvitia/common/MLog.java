/*
 * Wraps android.util.Log so that debug and info lines print only when DebugConfig.isDebug() is
 * true, while error lines always print. d and log are aliases of debug.
 */
package com.syvitia.common;

import android.util.Log;

import app.config.DebugConfig;

/**
 * Library log; prints only in debug builds.
 */
public class MLog {

    public static void debug(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugConfig.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
