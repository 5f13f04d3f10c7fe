/*
 * onStartCommand reads the package info and the replace flag from the starting intent and checks
 * the stored don't-remind flag. For a fresh install it launches the scan dialog with the package
 * name and the app name looked up through AppInstallReceiver. Whatever the outcome, the service
 * stops itself and asks not to be restarted.
 */
package com.cylerix.android.keepsafe.notification.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsafe.ui.dialog.AppInstallScanDialog;

import app.storage.KeyValueStore;

/**
 * Started when another app is installed (extras install_pkg_info, is_replace): offers the install
 * scan (AppInstallScanDialog) for a new install unless the user chose "don't remind", then stops.
 */
public class InstallService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves info null, which skips the dialog.
        PackageInfo info = intent == null ? null : intent.getParcelableExtra("install_pkg_info");
        boolean replace = intent != null && intent.getBooleanExtra("is_replace", false);
        if (info != null && !replace && !KeyValueStore.getInstance().getBoolean("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false)) {
            Intent scan = new Intent(this, AppInstallScanDialog.class);
            scan.putExtra("extra_pkg_name", info.packageName);
            scan.putExtra("extra_app_name", AppInstallReceiver.getAppName(info.packageName));
            scan.putExtra("extra_is_install", true);
            scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(scan);
        }
        // Stopping by startId keeps a newer start that arrived in the meantime from being cut
        // short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
