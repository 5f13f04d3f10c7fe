/*
 * Reports an "information_protection_start" record with the package name given to the constructor
 * and the current time. onResult resends it up to three times, and onSuccess resets the count.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class InformationProtectionStartEvent extends BaseStatisticsEvent {
    /**
     * Fixed at construction; a null value goes out as a JSON null.
     */
    private String packageName;

    public InformationProtectionStartEvent(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        try {
            // Built inside the try, so a failure leaves the array empty rather than throwing from
            // buildBody.
            JsonObject json = new JsonObject();
            json.addProperty("timestamp", System.currentTimeMillis());
            json.addProperty("package_name", packageName);
            json.addProperty("event", "information_protection_start");
            jsonArray.add(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    protected boolean isEnabled(Context context) {
        // Always enabled.
        return true;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    /**
     * Resends until resendCount reaches 3, with a 100 ms sleep on the calling thread first. An
     * interrupt skips the resend but the count stays raised.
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
