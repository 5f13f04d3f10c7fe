package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepsafe.command.WifiStateCommand;
import com.pelrivik.android.base.RxBus;

/**
 * Passes Wi-Fi state, scan-result and network changes on to the app's bus as WifiStateCommand,
 * with the broadcast's action as the state.
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            RxBus.getInstance().post(new WifiStateCommand(intent.getAction()));
        }
    }
}
