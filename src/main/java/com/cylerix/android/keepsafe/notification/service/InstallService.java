package com.cylerix.android.keepsafe.notification.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.cylerix.android.keepsafe.notification.ui.AppInstallActivity;

/**
 * Started when another app is installed (extras install_pkg_info, is_replace): shows the
 * install notice for a new install, then stops.
 */
public class InstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PackageInfo info = intent == null ? null : intent.getParcelableExtra("install_pkg_info");
        boolean replace = intent != null && intent.getBooleanExtra("is_replace", false);
        if (info != null && !replace) {
            AppInstallActivity.start(this, info.packageName);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
