/*
 * Reports one "install_package" record per package name, each with the device brand and the
 * current time. onResult resends it up to three times.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;

import java.util.List;

public class InstallPackageEvent extends BaseStatisticsEvent {
    /**
     * Must be non-null, since the loop reads it outside the per-element try; an empty list gives
     * an empty array.
     */
    private List<String> packageNames;

    public InstallPackageEvent(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        for(String packageName : packageNames) {
            try {
                JsonObject json = new JsonObject();
                json.addProperty("timestamp", System.currentTimeMillis());
                // The brand is looked up again for every element.
                json.addProperty("brand", DeviceUtils.getBrand());
                json.addProperty("event", "install_package");
                json.addProperty("package_name", packageName);
                jsonArray.add(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
     * While the count is below three, each call raises resendCount, sleeps 100 ms on the caller's
     * thread and reports the whole list again.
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
