/*
 * Small helpers: a context check that rejects dying Activities, version code and name lookups
 * memoized in static fields, a network check based on DeviceUtil's type value, and joining a host
 * with a possibly relative URL.
 */
package com.syvitia.android.ad.common;

import android.app.Activity;
import android.content.Context;

import com.syvitia.common.AppUtil;
import com.syvitia.common.DeviceUtil;

public class UIUtil {
    private static String cachedVersionName;
    private static int cachedVersionCode;

    /**
     * Returns null only for an Activity that is finishing or destroyed. Any other Context,
     * including null, is returned unchanged, so callers must null-check the result.
     */
    public static Context getValidContext(Context context) {
        boolean finished = false;

        if(context instanceof  Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                finished = true;
            }
        }

        if (finished) {
            return null;
        }

        return context;
    }

    public static int getVersionCode(Context context) {
        // 0 doubles as "not loaded", so a lookup that returns 0 is repeated on every call. The
        // statics are unsynchronized, so concurrent first calls may each do the lookup.
        if (cachedVersionCode == 0) {
            cachedVersionCode = AppUtil.getVersionCode(context);
        }

        return cachedVersionCode;
    }
    public static String getVersionName(Context context) {
        if (cachedVersionName == null) {
            cachedVersionName = AppUtil.getVersionName(context);
        }

        return cachedVersionName;
    }
    public static boolean hasNetworkConnection(Context context) {
        int type = DeviceUtil.getNetworkType(context);
        // Only type 0 counts as no connection, and every other value counts as connected.
        return type != 0;
    }
    /**
     * Absolute http(s) paths pass through unchanged. Relative ones are appended with no separator,
     * so host must end in '/' when path lacks a leading one. A null host or path returns path.
     */
    public static String joinUrl(String host, String path) {

        if(path==null||host==null) return path;
        if(!(path.startsWith("http://")||path.startsWith("https://"))){
            return host+path;
        }
        return path;
    }


}
