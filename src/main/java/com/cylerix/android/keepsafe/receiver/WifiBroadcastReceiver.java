package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.cylerix.android.keepsafe.command.WifiStateCommand;
import com.pelrivik.android.base.RxBus;

/**
 * Passes Wi-Fi state, scan-result and network changes on to the app's bus as WifiStateCommand,
 * with the broadcast's action as the state; a network change is also sent on to AlarmReceiver.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            RxBus.getInstance().post(new WifiStateCommand(intent.getAction()));
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()) && info != null) {
                // a joined network gets AlarmReceiver's Wi-Fi check, a dropped one its disconnect action
                context.sendBroadcast(new Intent(info.isConnected() ? "wifi_safe_notification_update" : "wifi_disconnect_noti"));
            }
        }
    }
}
