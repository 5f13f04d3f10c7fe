/*
 * Builds one "sensitive_app" record per app in the list, each carrying that app's package name and
 * the time of building. Sending is never gated; onSuccess sets resendCount to 0 and onResult
 * re-reports while it is below 3, sleeping 100 ms on the calling thread before each try.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.DangerousPermissionsApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SensitiveAppEvent extends BaseStatisticsEvent {
    private List<DangerousPermissionsApp> apps;

    public SensitiveAppEvent(List<DangerousPermissionsApp> apps) {
        this.apps = apps;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // An empty list gives an empty array, and a null list throws since the loop sits outside
        // the try; an app whose getter throws is skipped.
        JsonArray array = new JsonArray();
        for (DangerousPermissionsApp app : apps) {
            try {
                JsonObject tmp = new JsonObject();
                tmp.addProperty("package_name", app.getPackageName());
                tmp.addProperty("timestamp", System.currentTimeMillis());
                tmp.addProperty("event", "sensitive_app");
                array.add(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        // From 0, three calls each re-report; later calls do nothing until onSuccess resets the
        // count.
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
