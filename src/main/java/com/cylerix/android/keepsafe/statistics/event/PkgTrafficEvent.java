/*
 * Turns a list of per-app traffic entries into a JSON array of "pkg_traffic" records for the
 * statistics base class to send, and adds a once-a-day gate plus a bounded re-send loop. isEnabled
 * compares the stored last-send time with now, onSuccess writes a new time and clears resendCount,
 * and onResult re-reports while resendCount is below 3. The stored key
 * "pkg_traffic_event_update_time" is the only state shared between instances.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.FlowAppInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import java.util.List;

public class PkgTrafficEvent extends BaseStatisticsEvent {
    private List<FlowAppInfo> flowApps;
    private String interval;
    private String type;

    /**
     * interval and type are copied onto every record this instance builds; the list is kept by
     * reference and read only when buildBody runs.
     */
    public PkgTrafficEvent(List<FlowAppInfo> flowApps, @Interval String interval, @Type String type) {
        this.flowApps = flowApps;
        this.interval = interval;
        this.type = type;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // Yields one object per element, so an empty list gives an empty array; a null list throws
        // because the loop sits outside the try. An element whose getters throw is logged and left
        // out, and each record reads the clock on its own.
        JsonArray array = new JsonArray();
        for (FlowAppInfo info : flowApps) {
            try {
                JsonObject tmp = new JsonObject();
                tmp.addProperty("interval", interval);
                tmp.addProperty("type", type);
                tmp.addProperty("size", info.getFlow());
                tmp.addProperty("package_name", info.getPackageName());
                tmp.addProperty("timestamp", System.currentTimeMillis());
                tmp.addProperty("event", "pkg_traffic");
                array.add(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    // Reports at most once per day
    @Override
    protected boolean isEnabled(Context context) {
        // A missing key reads as 0L, so the first check compares against that and not against a
        // real earlier send.
        long lastUpdateTime = SPHelper.getInstance().getLong("pkg_traffic_event_update_time", 0L);
        L.log("间隔时间 " + " 当前时间: " + TimeUtil.formatDateHour(System.currentTimeMillis()) + "   上次上报时间 ：" + TimeUtil.formatDateHour(lastUpdateTime));
        if (TimeUtil.daysBetween(lastUpdateTime, System.currentTimeMillis()) >= 1) {
            L.log("不是同一天，重新上报");
            return true;
        }
        L.log("是同一天，不上报");
        return false;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
        SPHelper.getInstance().putLongMmkv("pkg_traffic_event_update_time", System.currentTimeMillis());
    }

    @Override
    public void onResult(Context context, String content) {
        // Starting from 0, the first three calls re-report and the fourth finds 3 and stops until
        // onSuccess resets the count.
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

    public @interface Type {}

    public @interface Interval {}
}
