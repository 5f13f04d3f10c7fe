/*
 * Forwards each broadcast it receives to TimeTicker.onTimeTick, but only after the SDK holder
 * reports it is initialized; any earlier broadcasts are dropped.
 */
package com.syvitia.android.multi.admanager.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.multi.admanager.AdSdkHolder;

/**
 * desc   :广播接收器，监听时间变化
 */
public class TimeTickerReceiver extends BroadcastReceiver {
    TimeTickerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AdSdkHolder.getInstance().isInitialized()) {
            TimeTicker.getInstance().onTimeTick();
        }
    }
}
