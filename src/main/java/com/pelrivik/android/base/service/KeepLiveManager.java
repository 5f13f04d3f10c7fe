package com.pelrivik.android.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.pelrivik.android.base.utils.L;

/**
 * Keeps the app's resident service running: wake-up broadcasts call init, then startService.
 * Setting shouldStop ends the restarts.
 */
public class KeepLiveManager {

    public static boolean shouldStop = false;

    private static Context appContext;
    private static Class<? extends Service> serviceClass;
    /** Milliseconds between two wake-up checks, as the caller asked at init. */
    public static long wakeUpInterval;

    public static void init(Context context, Class<? extends Service> service, long interval) {
        appContext = context.getApplicationContext();
        serviceClass = service;
        wakeUpInterval = interval;
    }

    /** Starts the service (init must have run); a refused start is logged, not thrown. */
    public static void startService(Class<? extends Service> service, String reason) {
        if (shouldStop || appContext == null) {
            return;
        }
        try {
            appContext.startService(new Intent(appContext, service != null ? service : serviceClass));
        } catch (Exception e) {
            L.log("KeepLiveManager start failed (" + reason + "): " + e.getMessage());
        }
    }
}
