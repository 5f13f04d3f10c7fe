package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;

/**
 * One "alive" entry with timestamp and brand. The event is always enabled.
 */
public class AppAliveEvent extends BaseStatisticsEvent {

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject json = new JsonObject();
        try {
            json.addProperty("timestamp", System.currentTimeMillis());
            json.addProperty("brand", DeviceUtils.getBrand());
            json.addProperty("event", "alive");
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
     * Each call resends until resendCount reaches 3, sleeping 100 ms on the calling thread. Only
     * onSuccess resets it. If interrupted, the resend is skipped but the count stays raised.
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
