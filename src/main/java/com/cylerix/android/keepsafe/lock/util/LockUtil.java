package com.cylerix.android.keepsafe.lock.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.RomUtils;

/**
 * Checks the app lock needs before it can run, and the way out of a locked app.
 */
public class LockUtil {

    /** The lock reads the foreground app from usage stats, so it works only with that access. */
    public static boolean isLockAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return PermissionsHelper.hasPermission(context, Manifest.permission.PACKAGE_USAGE_STATS);
    }

    /** ROMs that stop the lock service unless the user allows auto-start. */
    public static boolean needAutoStartPermission() {
        return RomUtils.needsBackgroundStartPermission();
    }

    /** Leaves the locked app for the home screen. */
    public static void goHome(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }
}
