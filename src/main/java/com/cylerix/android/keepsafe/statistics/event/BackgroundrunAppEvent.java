/*
 * Reports one "backgroundrun_app" record per app in the given list, each with the package name and
 * a timestamp. onResult resends it up to three times.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class BackgroundrunAppEvent extends BaseStatisticsEvent {
    /**
     * Must be non-null when buildBody runs, since the loop reads it outside the per-element try;
     * an empty list yields an empty array.
     */
    private List<DangerousPermissionsApp> apps;

    public BackgroundrunAppEvent(List<DangerousPermissionsApp> apps) {
        this.apps = apps;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
                    // Each element is built in its own try, so one failing app is skipped while
                    // the others are still added; timestamps are taken per element and can differ.
                    for(DangerousPermissionsApp app: apps) {
                        try {
                            JsonObject json = new JsonObject();
                            json.addProperty("package_name", app.getPackageName());
                            json.addProperty("timestamp", System.currentTimeMillis());
                            json.addProperty("event", "backgroundrun_app");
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
     * Resends until resendCount reaches 3, after a 100 ms sleep on the calling thread. Only
     * onSuccess resets the count.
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
