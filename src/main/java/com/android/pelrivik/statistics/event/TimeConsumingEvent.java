/*
 * Records a duration and an app count as one "timeConsuming" record;
 * UpEventUtil.reportTimeConsuming creates it with type "virusScan". Every instance is accepted for
 * upload. A failure retries up to three times after a 100 ms sleep, and success clears retryCount.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TimeConsumingEvent extends BaseStatisticsEvent {

    private long duration;
    private String scanType;
    private int appNum;

    /**
     * The argument order differs from the field order: appNum comes second and the type string
     * comes last.
     */
    public TimeConsumingEvent(long duration, int appNum, String type) {
        this.duration = duration;
        this.scanType = type;
        this.appNum = appNum;
    }

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();

        try {
            JsonObject obj = new JsonObject();
            // Stamped when the JSON is built, not when the measured work finished.
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("event", "timeConsuming");
            obj.addProperty("type", scanType);
            obj.addProperty("duration", duration);
            obj.addProperty("app_num", appNum);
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
