package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps whether the screen is on, and since when; each screen-on runs the smart reminder check
 * (throttled to the screen-on auto-check interval). Registered at run time (SCREEN_ON and
 * SCREEN_OFF are not delivered to manifest receivers).
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    public static boolean isScreenOn;
    public static long screenOnTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            isScreenOn = true;
            screenOnTime = System.currentTimeMillis();
            new com.cylerix.android.keepsafe.service.LocalNotificationDispatcher().checkAndNotify();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            isScreenOn = false;
        }
    }
}
