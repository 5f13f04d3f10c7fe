/*
 * Sends one "wifi_protect_length" record holding the length given at construction, together with
 * the time of building. Sending is never gated; onSuccess clears resendCount and onResult
 * re-reports up to three times after a 100 ms sleep on the calling thread.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class WifiProtectLengthEvent extends BaseStatisticsEvent {
    private int length;

    public WifiProtectLengthEvent(int length) {
        this.length = length;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // Built fresh on each report, so a re-send carries a new timestamp with the same length.
        JsonArray array = new JsonArray();
        try {
            JsonObject o = new JsonObject();
            o.addProperty("timestamp", System.currentTimeMillis());
            o.addProperty("event", "wifi_protect_length");
            o.addProperty("length", length);
            array.add(o);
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

    @Override
    public void onResult(Context context, String content) {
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
