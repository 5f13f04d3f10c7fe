package com.pelrivik.android.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Small activity helpers: leaving a screen, going to the launcher, and the usage-access check
 * that app lists and the app lock rest on.
 */
public class ActivityUtils {

    public static void onExit(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void backToHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether usage access (the foreground-app permission) is granted.
     */
    public static boolean isPermissionGranted(Context context) {
        return PermissionsHelper.hasUsageStatsPermission(context);
    }

    /**
     * Whether the device has a usage-access settings screen, so the permission can be asked for.
     */
    public static boolean isPermissionRequired(Context context) {
        return PermissionsHelper.isUsageStatsSettingAvailable(context);
    }

    /**
     * Keeps the screen on while a full-screen animation (the shopping booster's rocket) runs.
     */
    public static void keepScreenOn(android.app.Activity activity) {
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
