package com.cylerix.android.keepsafe.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepsafe.ui.SplashActivity;

/**
 * Tap on a push that carries a redirect (PushManage.showNotification): opens the splash with the
 * push's redirect extras, which the splash hands on with the other launch extras.
 */
public class PushNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Intent splash = new Intent(context, SplashActivity.class);
        splash.putExtra("is_from_fcm", true);
        splash.putExtra("extra_redirect_type", intent.getStringExtra("extra_redirect_type"));
        splash.putExtra("extra_redirect_page", intent.getStringExtra("extra_redirect_page"));
        splash.putExtra("extra_redirect_url", intent.getStringExtra("extra_redirect_url"));
        splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splash);
    }
}
