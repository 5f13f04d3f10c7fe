package com.pelrivik.android.base.utils;

import android.content.Context;
import android.content.Intent;

/**
 * App-level actions on an installed package.
 */
public class AppUtils {

    /** Starts the package's launcher screen again on a fresh task (nothing happens without one). */
    public static void restartApp(Context context, String packageName) {
        if (context == null) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launch);
    }

    /** Events are reported only once start-up has set the statistics server. */
    public static boolean isReportEnabled() {
        return com.syvitia.libs.statistics.IGGAgent.reportBaseUrl != null;
    }
}
