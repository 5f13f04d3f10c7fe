/*
 * Turns each received broadcast into a tick on the shared TimeTicker, but only while the activity
 * tracker reports the app in the foreground; broadcasts received in the background are dropped.
 */
package com.fenrovio.android.multi.admanager.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrovio.android.multi.admanager.ActivityLifecycleTracker;

public class TimeTickerReceiver extends BroadcastReceiver {
    TimeTickerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isForegroundAvailable = ActivityLifecycleTracker.getInstance().isAppForeground();
        if (isForegroundAvailable) {
            TimeTicker.getInstance().onTick();
        }
    }
}
