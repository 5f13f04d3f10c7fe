/*
 * Builds one "security_check" record per Security item, carrying its type as item_name, and hands
 * the array to the statistics base class. Sending is never gated; onSuccess sets resendCount to 0
 * and onResult re-reports while it is below 3, sleeping 100 ms on the calling thread before each
 * try.
 */
package com.cylerix.android.keepsafe.statistics.event;

import android.content.Context;

import com.cylerix.android.keepsafe.data.Security;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class SecurityCheckEvent extends BaseStatisticsEvent {
    private List<Security> securities;

    public SecurityCheckEvent(List<Security> securities) {
        this.securities = securities;
    }

    @Override
    protected JsonArray buildBody(Context context) {
        // An empty list gives an empty array; an item whose getType throws is logged and left out
        // while the rest still go in.
        JsonArray array = new JsonArray();
        for (Security security : securities) {
            try {
                JsonObject tmp = new JsonObject();
                tmp.addProperty("item_name", security.getType());
                tmp.addProperty("timestamp", System.currentTimeMillis());
                tmp.addProperty("event", "security_check");
                array.add(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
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
}
