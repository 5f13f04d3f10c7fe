/*
 * Carries a scan type and scan time as one "scanTime" record. It is never throttled, because
 * shouldUpload always returns true. A failed upload is retried up to three times after a 100 ms
 * sleep, and onUploadSuccess resets retryCount.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CleanScanTimeEvent extends BaseStatisticsEvent {

    private int scanType;
    private long scanTime;

    public CleanScanTimeEvent(int scanTypeExt, long scanTimeExt) {
        scanType = scanTypeExt;
        scanTime = scanTimeExt;
    }

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();

        try {
            JsonObject obj = new JsonObject();
            // The timestamp is taken when the JSON is built, not when the scan ran.
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("event", "scanTime");
            obj.addProperty("scan_time", scanTime);
            obj.addProperty("type", scanType);

            jsonArray.add(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    @Override
    protected boolean shouldUpload(Context context) {
        return true;
    }

    @Override
    protected void onUploadSuccess(Context context) {
        retryCount = 0;
    }

    @Override
    public void onUploadFailure(Context context, String msg) {
        // retryCount goes 1, 2, 3 over three failures, and the fourth failure is not retried.
        if (retryCount < 3) {
            retryCount++;
            try {
                Thread.sleep(100);
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
