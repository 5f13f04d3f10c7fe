/*
 * Placeholder battery provider: opening the battery page only writes an error log line, and any
 * intent passed to the handler is ignored.
 */
package com.android.skyunion.component.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EmptyBatteryProvider implements IBatteryProvider {
    @Override
    public void startBatteryActivity(Context context) {
        Log.e("EmptyBatteryProvider", "EmptyBatteryProvider  startBatteryActivity ");
    }

    @Override
    public void handleBatteryIntent(Context context, Intent intent) {

    }
}
