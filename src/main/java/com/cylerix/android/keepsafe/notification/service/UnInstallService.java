package com.cylerix.android.keepsafe.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.notification.ui.AppUninstallActivity;

/**
 * Started when an app is removed (extra pkgName): shows the notice offering to clean what the
 * app left behind, then stops.
 */
public class UnInstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String pkgName = intent == null ? null : intent.getStringExtra("pkgName");
        if (!TextUtils.isEmpty(pkgName)) {
            AppUninstallActivity.start(this, pkgName);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
