/*
 * Sends a single "save_power_scanning" record holding the optimized-app count given at
 * construction. isEnabled always allows sending, onSuccess clears resendCount, and onResult drives
 * the bounded re-send described on it.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SavePowerScanningEvent extends BaseStatisticsEvent {
    private int optimizedAppCount;

    public SavePowerScanningEvent(int optimizedAppCount) {
        this.optimizedAppCount = optimizedAppCount;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // The array holds one object with optimize_app_cnt, the current time in milliseconds and
        // the event name; the try guards only building, so if it throws the array goes back empty.
        JsonArray array = new JsonArray();
        JsonObject tmp = new JsonObject();
        try {
            tmp.addProperty("optimize_app_cnt", optimizedAppCount);
            tmp.addProperty("timestamp", System.currentTimeMillis());
            tmp.addProperty("event", "save_power_scanning");
            array.add(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return true;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    /**
     * Allows at most three re-sends per run of resendCount; each one sleeps 100 ms on the calling
     * thread first.
     */
    @Override
    public void onResult(Context context, String content) {
        // Example: with resendCount at 2 the call raises it to 3 and reports once more; the next
        // call sees 3 and does nothing.
        int retryCount = resendCount;
        if (retryCount < 3) {
            this.resendCount = ++retryCount;
            try {
                Thread.sleep(100);
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
