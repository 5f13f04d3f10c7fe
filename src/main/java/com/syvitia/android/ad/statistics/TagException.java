/*
 * Builds a one-item client exception report: buildEvents emits a single clientException object
 * with the error type, code, ad type, optional ad app id and position, a fixed app_version, the
 * message and the current time. shouldReport always allows it, and the prepare and send hooks do
 * nothing, so the public fields must be set before the event is passed on.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class TagException extends ADBaseEvent {

    private String eventType = "error";

    public String initErrorCode = "initerror";
    public int adType;

    public String adAppId;

    public String adPosition;

    public String message;

    public TagException() {
        super();
    }

    @Override
    protected void onPrepare(Context context) {

    }

    @Override
    public void sendEvent(Context context, String key) {

    }

    @Override
    protected boolean shouldReport(Context context) {
        return true;
    }

    @Override
    protected JsonArray buildEvents(Context context) {
        JsonArray re = new JsonArray();

        try {
            JsonObject itemEvent = new JsonObject();
            itemEvent.addProperty("event", "clientException");
            itemEvent.addProperty("type", eventType);
            itemEvent.addProperty("code", initErrorCode);
            itemEvent.addProperty("ad_type", adType);

            if (!TextUtils.isEmpty(adAppId)) {
                itemEvent.addProperty("ad_app_id", adAppId);
            }
            if (!TextUtils.isEmpty(adPosition)) {
                itemEvent.addProperty("ad_position", adPosition);
            }
            itemEvent.addProperty("app_version", 12000034);
            itemEvent.addProperty("message", message);
            itemEvent.addProperty("timestamp", System.currentTimeMillis());
            re.add(itemEvent);
        } catch (Throwable e) { }

        return re;
    }
}
