/*
 * Caches whether a network is connected in a static flag. register reads the current state and
 * subscribes to connectivity broadcasts, and each broadcast re-reads it.
 */
package com.jalvator.ads.admanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the ad SDK's view of network state current; registered once by AdSdkManager.init.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static volatile boolean connected;
    /**
     * Guarded by the class lock of register, so a second call does nothing.
     */
    private static boolean registered;

    public static synchronized void register(Context context) {
        if (registered || context == null) {
            return;
        }
        registered = true;
        // Read up front, so isConnected is correct before the first broadcast arrives.
        connected = isNetworkUp(context);
        context.getApplicationContext().registerReceiver(new NetworkConnectChangedReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        return connected;
    }

    private static boolean isNetworkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service or no active network counts as disconnected.
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connected = isNetworkUp(context);
    }
}
