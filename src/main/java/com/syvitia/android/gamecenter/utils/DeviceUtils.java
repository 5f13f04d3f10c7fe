/*
 * Static helpers that read the phone maker from Build.MANUFACTURER and the host app's channel.
 * They also ask the package manager whether an app is installed, which store answers market links,
 * and whether any activity handles an intent. No helper keeps state; each call queries the system
 * again.
 */
package com.syvitia.android.gamecenter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.syvitia.android.gamecenter.GameCenterEnvironment;

/**
 * Device and store checks for opening an app's store page.
 */
public class DeviceUtils {

    public static boolean isHuawei() {
        // The match ignores case, so a maker reported as "HUAWEI" or "Huawei" both count.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The channel the host app gave the game center (GameCenter.Builder.setChannel). */
    public static String getChannel(Context context) {
        // The context is not read; the value comes from the shared GameCenterEnvironment and stays
        // null until a channel is set there.
        return GameCenterEnvironment.getInstance().getChannel();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the bare package info; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Package and activity of the store that handles market:// links, or null when none does. */
    public static String[] getMarketComponent(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details")), 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new String[]{info.activityInfo.packageName, info.activityInfo.name};
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
