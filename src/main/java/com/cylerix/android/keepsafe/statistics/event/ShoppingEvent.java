/*
 * Reports one "shoppingListAction" record with an action code and a package name. Instances come
 * from create, which sets both public fields through the setters; isEnabled always allows sending,
 * onSuccess clears resendCount and onResult re-reports up to three times, waiting 100 ms on the
 * calling thread before each.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ShoppingEvent extends BaseStatisticsEvent {
    public int action;
    public String packageName;

    /**
     * The fields stay public and can be changed after creation; buildBody reads them only when it
     * runs.
     */
    public static ShoppingEvent create(int action, String packageName) {
        ShoppingEvent event = new ShoppingEvent();
        event.setAction(action);
        event.setPackageName(packageName);
        return event;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        JsonArray array = new JsonArray();
        JsonObject tmp = new JsonObject();
        try {
            tmp.addProperty("timestamp", System.currentTimeMillis());
            // Gson stores a null packageName as a JSON null rather than dropping the key.
            tmp.addProperty("package_name", packageName);
            tmp.addProperty("action", action);
            tmp.addProperty("event", "shoppingListAction");
            array.add(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return true;
    }

    @Override
    protected void onSuccess(Context context) {
        resendCount = 0;
    }

    @Override
    public void onResult(Context context, String content) {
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

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
