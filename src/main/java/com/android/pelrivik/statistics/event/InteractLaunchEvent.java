/*
 * Reports an "interact_launch" event and records its state in MMKV. create() sets
 * has_interact_event_update_event to true, and a successful upload clears it and stores the upload
 * time under new_last_interact_event_update_time. shouldUpload throttles with the static
 * lastShownTime, shared by all instances, letting one event through per
 * Constants.DEFAULT_TIMEOUT_MILLIS. A failure does not retry; instead it zeroes lastShownTime so
 * the next event passes the throttle.
 */
package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.android.skyunion.statistics.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

/**
 * app 启动事件
 */
public class InteractLaunchEvent extends BaseStatisticsEvent {
    private String timestamp;
    private String action;
    /**
     * Epoch ms of the last accepted upload check. A value of 0 lets the next check pass.
     */
    static long lastShownTime = 0L;

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject obj = new JsonObject();

        try {
            obj.addProperty("timestamp", timestamp);
            obj.addProperty("brand", DeviceUtils.getBrand());
            obj.addProperty("action",action);
            obj.addProperty("event", "interact_launch");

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
        SPHelper.getInstance().putBooleanMmkv("has_interact_event_update_event", false);
        SPHelper.getInstance().putStringMmkv("new_last_interact_event_update_time", TimeUtil.nowDateTime());
        L.debug("AppRun Event update success" + "   action ：" + action +"   time : "+timestamp);
    }

    @Override
    protected boolean shouldUpload(Context context) {
        // Only logs the UTC date; the decision below does not use it.
        L.debug("InteractLaunchEvent TimeUtil.getCurrentDayForGMT()  ="+ TimeUtil.getDateUtc());
        // Example: with lastShownTime 0 the difference is the whole current epoch time, so the
        // first event passes. The stamp is set before the upload result is known.
        if(System.currentTimeMillis() - lastShownTime > Constants.DEFAULT_TIMEOUT_MILLIS) {
            L.debug("InteractLaunchEvent 间隔10秒内未上报，重新上报");
            lastShownTime = System.currentTimeMillis();
            return true;
        }else {

            L.debug("InteractLaunchEvent 当前10内已上报，不 上报");
        }
        return  false;
    }

    public void setAction(String action) {
        this.action = action;
    }


    public static InteractLaunchEvent create() {
        // The flag is set as soon as an event is created, even if shouldUpload later rejects that
        // event.
        SPHelper.getInstance().putBooleanMmkv("has_interact_event_update_event", true);
        InteractLaunchEvent interactLaunchEvent = new InteractLaunchEvent();
        interactLaunchEvent.setAction("start");
        interactLaunchEvent.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return interactLaunchEvent;

    }
    @Override
    public void onUploadFailure(Context context, String msg) {
        // No retry here. Zeroing the stamp only lets the next created event pass shouldUpload at
        // once.
        lastShownTime = 0L;
    }
}
