package com.cylerix.android.keepsafe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepsafe.service.KeepLiveService;
import com.pelrivik.android.base.service.KeepLiveManager;
import com.pelrivik.android.base.utils.L;

public class WakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        L.log("LockApplication >>  WakeUpReceiver -> MAIN ");
        // Once shouldStop is set, a broadcast neither initializes the manager nor starts the
        // service.
        if (KeepLiveManager.shouldStop) {
            return;
        }

        L.log("LockApplication >> WakeUpReceiver -> onReceive ->  action = " + intent.getAction());

        // Init runs before startService on every broadcast.
        KeepLiveManager.init(context, KeepLiveService.class, 60000);

        KeepLiveManager.startService(KeepLiveService.class, "WakeUpReceiver->onReceive");
    }

    /**
     * Its onReceive is empty, so broadcasts delivered to it have no effect.
     */
    public static class WakeAutoStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
