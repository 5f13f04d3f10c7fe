package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.pelrivik.android.base.RxBus;

/**
 * Registered for ACTION_CLOSE_SYSTEM_DIALOGS: tells the app (through RxBus) when the user opens
 * the recent-apps list, so that screens such as the unlock screen can react.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        if ("recentapps".equals(intent.getStringExtra("reason"))) {
            RxBus.getDefault().post(new RecentappsCommand());
        }
    }
}
