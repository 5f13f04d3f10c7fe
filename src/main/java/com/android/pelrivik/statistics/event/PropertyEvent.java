/*
 * Wraps one key/value pair as a "status" record stamped with the build time and the device brand.
 * UpEventUtil.reportProperty creates it, for example ("function_abnormal_poweruse_notice", "N")
 * for power-use reports. Nothing throttles it here, and a failed upload is retried up to three
 * times after a 100 ms sleep on the calling thread.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;

public class PropertyEvent extends BaseStatisticsEvent {

    private String propKey;
    private String propValue;

    public PropertyEvent(String propKeyExt, String propValueExt) {
        propKey = propKeyExt;
        propValue = propValueExt;
    }

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();

        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("brand", DeviceUtils.getBrand());
            obj.addProperty("event", "status");
            obj.addProperty("propKey", propKey);
            obj.addProperty("propValue", propValue);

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
        // retryCount is reset only in onUploadSuccess, so once three retries have failed, further
        // failures are dropped.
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
