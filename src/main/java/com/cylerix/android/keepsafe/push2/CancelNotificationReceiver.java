/*
 * Only the cancel action is handled. The id is sent as a string event value, and a missing extra
 * is reported as 0.
 */
package com.cylerix.android.keepsafe.push2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.EventTracker;

/** The user swiped a push away ("notification_cancelled", extra "type" = notification id). */
public class CancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "notification_cancelled".equals(intent.getAction())) {
            EventTracker.track("Push_Cancel", String.valueOf(intent.getIntExtra("type", 0)));
        }
    }
}
