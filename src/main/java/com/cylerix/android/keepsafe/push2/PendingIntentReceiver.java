/*
 * Handles one click intent in three steps. It tracks an optional analytics event whose name and
 * value come from extras, then cancels the notification whose id is given. Finally it starts the
 * package's launch activity with every extra copied across.
 */
package com.cylerix.android.keepsafe.push2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.analytics.EventTracker;

/**
 * Click on a push (PushNotifier.createClickPendingIntent): reports the click, removes the
 * notification and opens the app's launch screen with the push's extras.
 */
public class PendingIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String event = intent.getStringExtra("KEY_EXTRA_EVENT_KEY_STR");
        if (!TextUtils.isEmpty(event)) {
            EventTracker.track(event, intent.getStringExtra("KEY_EXTRA_EVENT_VALUE_STR"));
        }
        // Without this check, getIntExtra's default of 0 would be passed to cancel even when no id
        // was sent.
        if (intent.hasExtra("KEY_NOTIFY_ID")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("KEY_NOTIFY_ID", 0));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch activity there is nothing to open, so the click ends after reporting and
        // cancelling.
        if (launch == null) {
            return;
        }
        if (intent.getExtras() != null) {
            launch.putExtras(intent.getExtras());
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
