/*
 * Receives a broadcast signal and, only while the app is in the foreground, makes ShowLimiter run
 * its pending tasks.
 */
package com.jalvator.ads.admanager.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.ads.core.lifecycle.ForegroundMonitor;
import app.ads.limit.ShowLimiter;

/**
 * <pre>
 *     desc   : 获取时间点或间隔定时的信号,分发给广播接收者
 * </pre>
 */
public class TimeTickerReceiver extends BroadcastReceiver {

    public TimeTickerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Signals that arrive while the app is in the background are dropped here rather than
        // queued.
        if (ForegroundMonitor.getInstance().isForeground()) {
            //处理广告相关
            ShowLimiter.getInstance().runPendingTasks();
        }
    }

}
