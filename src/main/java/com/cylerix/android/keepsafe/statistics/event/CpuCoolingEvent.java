/*
 * Reports a single "cpu_cooling" record with the count passed to the constructor and the current
 * time, and resends it through onResult.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CpuCoolingEvent extends BaseStatisticsEvent {
    /**
     * Sent as "cooling_app_cnt"; no range check is applied, so zero or negative values go out as
     * given.
     */
    private int coolingAppCount;

    public CpuCoolingEvent(int coolingAppCount) {
        this.coolingAppCount = coolingAppCount;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject json = new JsonObject();
        try {
            json.addProperty("cooling_app_cnt", coolingAppCount);
            json.addProperty("timestamp", System.currentTimeMillis());
            json.addProperty("event", "cpu_cooling");
            jsonArray.add(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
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
     * Starting from a resendCount of 0, three onResult calls each sleep 100 ms and call report
     * again. A fourth call does nothing until onSuccess sets the count back to 0.
     */
    @Override
    public void onResult(Context context, String result) {
        if (resendCount < 3) {
            ++resendCount;
            try {
                Thread.sleep(100L);
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
