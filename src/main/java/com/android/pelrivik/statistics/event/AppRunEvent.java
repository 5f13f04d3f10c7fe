/*
 * Builds and throttles the app-launch event. create() fills in a "start" action and the current
 * time, and buildJson turns these into a one-object array with event "launch". shouldUpload lets
 * one event through per value of TimeUtil.nowDateHour(), tracked in the static lastReportHour that
 * all instances share. On failure the event retries up to three times, clearing lastReportHour so
 * a check in the same hour passes again.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.TimeUtil;

/**
 * app 启动事件
 */
public class AppRunEvent extends BaseStatisticsEvent {
    private String timestamp;
    private String action;
    /**
     * Empty until the first accepted upload, so the first check in a process always passes.
     */
    static String lastReportHour = "";

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject obj = new JsonObject();

        // If adding a property throws, the object is never added and an empty array is returned.
        try {
            obj.addProperty("timestamp", timestamp);
            obj.addProperty("brand", DeviceUtils.getBrand());
            obj.addProperty("action",action);
            obj.addProperty("event", "launch");

            jsonArray.add(obj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;


    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    protected void onUploadSuccess(Context context) {
        retryCount = 0;
        L.debug("AppRun Event update success" + "   action ：" + action +"   time : "+timestamp);
    }

    @Override
    protected boolean shouldUpload(Context context) {
        // 1小时内未上报才上报
        if (!lastReportHour.equals(TimeUtil.nowDateHour())){
            L.debug("间隔1小时内未上报，重新上报");
            // Plain string equality: any change in TimeUtil.nowDateHour() lets one upload through,
            // however little time has passed.
            lastReportHour = TimeUtil.nowDateHour();
            return true;
        }else {
            L.debug("当前1小时内已上报，不 上报");
        }

        return  false;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public static AppRunEvent create() {
        AppRunEvent appRunEvent = new AppRunEvent();
        appRunEvent.setAction("start");
        appRunEvent.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return appRunEvent;
    }
    @Override
    public void onUploadFailure(Context context, String msg) {
        if (retryCount < 3) {
            retryCount++;
            try {
                // Sleeps 100 ms on the calling thread before retrying. As retryCount rises
                // 0→1→2→3, only three failures get a retry, and a fourth failure just logs.
                Thread.sleep(100);
                // Cleared so that a later shouldUpload check within the same hour returns true.
                lastReportHour = "";
                report(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        L.debug("AppRun Event update failed" + "   action ：" + action +"   time : "+timestamp);

    }
}
