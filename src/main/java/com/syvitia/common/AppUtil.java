/*
 * Resolves the application context and reads the app's own PackageInfo. Any lookup failure becomes
 * a default (0 for the code, "" for the name), so the version getters never throw or return null.
 */
package com.syvitia.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Application context and version of the running app.
 */
public class AppUtil {

    public static Context getAppContext(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when the application context is null.
        return app == null ? context : app;
    }

    public static Context getApplicationContext(Context context) {
        return getAppContext(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version name, as the statistics events report it.
     */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only. Any exception, such as
            // NameNotFoundException, makes this return null, which the getters turn into their
            // defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
