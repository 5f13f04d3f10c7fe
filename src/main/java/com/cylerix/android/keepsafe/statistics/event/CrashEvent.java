/*
 * Sends the saved crash log as a "clientException" record, at most once per hour. isEnabled must
 * run before buildBody, because it checks the last report time and loads stackTrace from the crash
 * log file. onSuccess deletes that file and records the time. Unlike the other events here, it
 * does not retry.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.util.CustomACRACrashSend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.AppUtil;
import com.syvitia.common.IOUtil;
import com.syvitia.libs.statistics.BaseEvent;
import com.pelrivik.android.base.utils.SPHelper;

public class CrashEvent extends BaseEvent {
    private String stackTrace;
    /**
     * Key for the time of the last successful report: the class name followed by "_TIME".
     */
    String lastReportTimeKey = CrashEvent.class.getName() + "_TIME";

    @Override
    protected JsonArray buildBody(Context context) {
        return scheduleRetry(context);
    }

    private JsonArray scheduleRetry(Context context) {
        // Without a loaded stack trace there is nothing to send, so null is returned rather than
        // an empty array.
        if (TextUtils.isEmpty(stackTrace)) {
            return null;
        }
        JsonArray jsonArray = new JsonArray();;
        try {
            JsonObject json = new JsonObject();
            json.addProperty("event", "clientException");
            json.addProperty("type", "crash");
            json.addProperty("stack_trace", stackTrace);
            // app_version is the version code read through AppUtil.
            json.addProperty("app_version", AppUtil.getVersionCode(context));
            json.addProperty("timestamp", System.currentTimeMillis());
            jsonArray.add(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    protected boolean isEnabled(Context context) {
        long time = SPHelper.getInstance().getLong(lastReportTimeKey, 0);
        // 60 * 60 * 1000 = 3,600,000 ms; a check 30 minutes after the last success returns false
        // without reading the log.
        if (System.currentTimeMillis() - time > 60 * 60 * 1000L) {
            //有捕获crash
            stackTrace = CustomACRACrashSend.getCrashLog(CustomACRACrashSend.getCrashLogPath(context));
            return !TextUtils.isEmpty(stackTrace);
        }
        return false;
    }

    /**
     * A failed report leaves the log file and the saved time untouched, so a later isEnabled check
     * can load and send it again.
     */
    @Override
    public void onResult(Context context, String result) {

    }

    @Override
    protected void onSuccess(Context context) {
        // Deleting the log keeps the same crash from being sent twice; the saved time then starts
        // the next one-hour wait.
        IOUtil.delete(CustomACRACrashSend.getCrashLogPath(context));
        SPHelper.getInstance().putLongMmkv(lastReportTimeKey, System.currentTimeMillis());
    }
}
