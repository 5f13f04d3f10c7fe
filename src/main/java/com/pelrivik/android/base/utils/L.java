/*
 * Writes to logcat under the fixed tag "L" until setEnabled(false) is called; each method joins
 * its arguments with single spaces. The methods differ only in priority. e, error and logError
 * write at error level; i and info write at info level. a, b, d, log, debug, logMessage, logf and
 * logFormat write at debug level. logWithTag uses the caller's tag instead of "L". The enabled
 * switch is one plain static field shared by every caller.
 */
package com.pelrivik.android.base.utils;

import android.util.Log;

/**
 * 日志工具：各方法把参数用空格拼接后输出到 logcat，setEnabled(false) 后不再输出
 */
public class L {
    private static final String TAG = "L";
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty message. Null elements are written as "null", so join("a",
        // 1, null) gives "a 1 null".
        if (msgs != null) {
            for (Object msg : msgs) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(msg);
            }
        }
        return sb.toString();
    }

    public static void a(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void b(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void d(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void i(Object... msgs) {
        if (enabled) Log.i(TAG, join(msgs));
    }

    public static void e(Object... msgs) {
        if (enabled) Log.e(TAG, join(msgs));
    }

    public static void log(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void debug(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void info(Object... msgs) {
        if (enabled) Log.i(TAG, join(msgs));
    }

    public static void error(Object... msgs) {
        if (enabled) Log.e(TAG, join(msgs));
    }

    public static void logMessage(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void logf(Object... msgs) {
        // logf and logFormat do no formatting. They join their arguments like the other methods,
        // so a "%d" is printed literally.
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void logFormat(Object... msgs) {
        if (enabled) Log.d(TAG, join(msgs));
    }

    public static void logWithTag(String tag, Object... msgs) {
        if (enabled) Log.d(tag, join(msgs));
    }

    public static void logError(String msg, Throwable tr) {
        // A null msg is written as "null", followed by the throwable's stack trace.
        if (enabled) Log.e(TAG, String.valueOf(msg), tr);
    }

    public static String getStackTraceString(Throwable tr) {
        // Unlike the logging methods, this ignores the enabled switch.
        return Log.getStackTraceString(tr);
    }
}
