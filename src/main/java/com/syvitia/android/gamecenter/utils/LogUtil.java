package com.syvitia.android.gamecenter.utils;

import com.syvitia.common.MLog;

/**
 * The game center's log; prints through MLog, so only in debug builds.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        MLog.debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        MLog.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        MLog.debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        MLog.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        MLog.info(tag, msg);
    }
}
