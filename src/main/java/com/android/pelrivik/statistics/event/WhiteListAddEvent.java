/*
 * Reports a package name and a path as one "white_list_add" record stamped with the build time. It
 * is never throttled. A failed upload retries up to three times after a 100 ms sleep, and success
 * resets the counter.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class WhiteListAddEvent extends BaseStatisticsEvent {

    private String packageName;
    private String path;

    /**
     * name is stored as packageName and sent under the "package_name" key.
     */
    public WhiteListAddEvent(String name, String path) {
        this.packageName = name;
        this.path = path;
    }

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();

        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("package_name", packageName);
            obj.addProperty("path", path);
            obj.addProperty("event", "white_list_add");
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
        // A fourth consecutive failure falls through without a retry.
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
