/*
 * Reports one "image_clean_result" record with six image counts, set through the setters, plus the
 * current time. onResult resends it up to three times.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ImageCleanResultEvent extends BaseStatisticsEvent {
    /**
     * Each count defaults to 0, so a setter that is never called sends 0 for that field.
     */
    private int blurryNum;
    private int thumbnailNum;
    private int similarNum;
    private int repeatNum;
    private int screenshotNum;
    private int bigNum;

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        // All six counts go into one JSON object. For example, after only setBlurryNum(3) and
        // setBigNum(2), the body has blurry_num 3, big_num 2 and zeros for the rest.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("timestamp", System.currentTimeMillis());
            json.addProperty("event", "image_clean_result");
            json.addProperty("blurry_num", blurryNum);
            json.addProperty("thumbnail_num", thumbnailNum);
            json.addProperty("similar_num", similarNum);
            json.addProperty("repeat_num", repeatNum);
            json.addProperty("screenshot_num", screenshotNum);
            json.addProperty("big_num", bigNum);
            jsonArray.add(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void setBigNum(int bigNum) {
        this.bigNum = bigNum;
    }

    public void setBlurryNum(int blurryNum) {
        this.blurryNum = blurryNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    public void setScreenshotNum(int screenshotNum) {
        this.screenshotNum = screenshotNum;
    }

    public void setSimilarNum(int similarNum) {
        this.similarNum = similarNum;
    }

    public void setThumbnailNum(int thumbnailNum) {
        this.thumbnailNum = thumbnailNum;
    }

    @Override
    protected boolean isEnabled(Context context) {
        // Always enabled, so even an all-zero result is reported.
        return true;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    /**
     * Starting from a count of 0, three calls each sleep 100 ms on the calling thread and report
     * again. Further calls do nothing until onSuccess resets the count.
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
