/*
 * Lazily caches the app's version code and name in static fields, loading both from the package
 * manager on first use.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class VersionInfo {
    public static int versionCode = 0;
    public static String versionName = "";

    public static Context getAppContext(Context context) {
        // Falls back to the given context when there is no application context; a null context
        // stays null.
        Context appContext = context != null ? context.getApplicationContext() : null;
        return appContext != null ? appContext : context;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            loadPackageInfo(context);
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // 0 marks "not loaded", so an app whose real version code is 0 queries the package manager
        // again on each call.
        if (versionCode == 0) {
            loadPackageInfo(context);
        }
        return versionCode;
    }

    public static void loadPackageInfo(Context context) {
        try {
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                // Each field is filled only while unset, so cached values are never overwritten;
                // any failure leaves both unchanged.
                if (versionCode == 0 && info.versionCode != 0) {
                    versionCode = info.versionCode;
                }

                if (TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(info.versionName)) {
                    versionName = info.versionName;
                }
            }
        } catch (Throwable throwable) {
        }
    }
}
