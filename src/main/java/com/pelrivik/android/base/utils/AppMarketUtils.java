package com.pelrivik.android.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the device maker's app store (used for the matching store channels).
 */
public class AppMarketUtils {

    public static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        String store = getMarketPackage();
        if (store != null && DeviceUtils.isAppInstalled(store)) {
            intent.setPackage(store);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e("openAppMarket: no store app " + e.getMessage());
        }
    }

    private static String getMarketPackage() {
        if (DeviceUtils.isHuawei()) {
            return "com.huawei.appmarket";
        } else if (DeviceUtils.isOppo()) {
            return "com.heytap.market";
        } else if (DeviceUtils.isXiaomi()) {
            return "com.xiaomi.market";
        } else if (DeviceUtils.isSamsung()) {
            return "com.sec.android.app.samsungapps";
        }
        return null;
    }
}
