/*
 * Sends Android log messages under the tag "report", but only while the static flag is true;
 * otherwise every overload returns without logging.
 */
package app.report;

import android.util.Log;

public class ReportLog {

    /**
     * Defaults to false, so nothing is logged until setEnabled(true) is called, for example by
     * ReportSdk.init when enableLog is true.
     */
    public static boolean reportLog;

    public static void setEnabled(boolean enabled) {
        reportLog = enabled;
    }

    public static void logError(String msg) {
        if (!reportLog) {
            return;
        }
        Log.e("report", msg);
    }

    public static void logDebug(String msg) {
        if (!reportLog) {
            return;
        }
        Log.d("report", msg);
    }

    public static void logError(String msg, Throwable t) {
        if (!reportLog) {
            return;
        }
        Log.e("report", msg, t);
    }

    public static void logDebug(String msg, Throwable t) {
        if (!reportLog) {
            return;
        }
        Log.d("report", msg, t);
    }

}
