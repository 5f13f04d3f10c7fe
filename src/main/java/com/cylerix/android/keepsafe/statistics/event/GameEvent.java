/*
 * Reports a "gameListAction" record that pairs a package name with an integer action, usually
 * built through create. onResult resends it up to three times.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class GameEvent extends BaseStatisticsEvent {
    public String packageName;
    /**
     * Sent as given; this class gives the value no meaning.
     */
    public int action;

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray jsonArray = new JsonArray();
        // A null packageName is added as a JSON null.
        JsonObject json = new JsonObject();
        try {
            json.addProperty("timestamp", System.currentTimeMillis());
            json.addProperty("package_name", packageName);
            json.addProperty("action", action);
            json.addProperty("event", "gameListAction");
            jsonArray.add(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    protected boolean isEnabled(Context context) {
        // Always enabled.
        return true;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    /**
     * Resends until resendCount reaches 3, sleeping 100 ms on the calling thread. onSuccess resets
     * the count.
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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets both fields; for example, create(1, "a.b") gives action 1 and package_name "a.b" in the
     * body.
     */
    public static GameEvent create(int action, String packageName) {
        GameEvent event = new GameEvent();
        event.setAction(action);
        event.setPackageName(packageName);
        return event;
    }
}
