/*
 * Turns one AdBodyParam into a JSON event and sends it in a batch with events cached under the
 * inherited eventKey. It then settles the cache from the send result. setBodyParam must be called
 * before getEventBody, or the batch holds only cached events. getEventBody keeps the batch in
 * eventArray so the success and failure callbacks clear exactly what was sent.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.model.AdBodyParam;
import com.syvitia.android.ad.statistics.ADBaseEvent;
import com.syvitia.android.ad.statistics.AdEventCache;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.MLog;

public class TagAdEvent extends ADBaseEvent {
    private AdBodyParam bodyParam;
    /**
     * Replaced on each getEventBody call, so a second build before the result arrives changes what
     * the callbacks remove.
     */
    private JsonArray eventArray;

    /**
     * Returns null without a body param. Fields written with addProperty appear even when their
     * value is null, because Gson stores a JSON null. The putString and putNumber fields are left
     * out when null.
     */
    private JsonObject buildEventJson() {
        if (bodyParam == null) {
            return null;
        }
        JsonObject json = new JsonObject();

        //非空字段
        json.addProperty("event", bodyParam.getEvent());
        json.addProperty("ad_id", bodyParam.getAdId());
        json.addProperty("ad_app_id", bodyParam.getAd_app_id());
        json.addProperty("ad_type", bodyParam.getAd_type());
        json.addProperty("ad_name", bodyParam.getAdName());
        json.addProperty("source", bodyParam.getSource());
        json.addProperty("ad_position", bodyParam.getAdUnitid());
        json.addProperty("uuid", bodyParam.getUuid());
        json.addProperty("pos_name", bodyParam.getPos_name());

        //可选字段
        putNumber(json, "show_length", bodyParam.getShow_length());
        putString(json, "code", bodyParam.getCode());
        putString(json, "ad_feature", bodyParam.getAd_feature());
        putString(json, "app_feature", bodyParam.getApp_feature());
        putString(json, "app_ad_position", bodyParam.getApp_ad_position());
        // The four revenue fields are written together and only when paid_value is non-empty.
        if (!TextUtils.isEmpty(bodyParam.getPaid_value())) {
            json.addProperty("paid_value", bodyParam.getPaid_value());
            json.addProperty("currency", bodyParam.getCurrency());
            json.addProperty("precision", bodyParam.getPrecision());
            json.addProperty("ad_network", bodyParam.getAd_network());
        }
        putNumber(json, "is_finish", bodyParam.getIs_finish());
        // Written unconditionally, unlike the optional fields around them.
        json.addProperty("online_time", bodyParam.getOnline_time());
        json.addProperty("category", bodyParam.getCategory());
        json.addProperty("timestamp", bodyParam.getTimestamp());
        putNumber(json, "game_id", bodyParam.getGame_id());
        putNumber(json, "game_ad_position", bodyParam.getGame_ad_position());
        putNumber(json, "game_cp_ad_position", bodyParam.getGame_cp_ad_position());
        return json;
    }

    public void setBodyParam(AdBodyParam bodyParam) {
        this.bodyParam = bodyParam;
    }

    @Override
    protected boolean isEnabled(Context context) {
        return true;
    }

    @Override
    protected JsonArray getEventBody(Context context) {
        JsonArray array = new JsonArray();
        eventArray = array;
        JsonObject subJson = buildEventJson();
        // The new event is handed to the cache before the cached events are copied in, so it is
        // appended after them. A null event is still passed to the cache.
        AdEventCache.addSendingEvent(context, subJson, eventKey);
        AdEventCache.fillCacheEvents(array, eventKey);
        if (subJson != null) {
            array.add(subJson);
            if (BuildCfg.DEBUG) {
                MLog.debug(TagAdEvent.class.getSimpleName(), "send: " + array.toString());
            }
        }
        if (BuildCfg.DEBUG) {
            MLog.debug(TagAdEvent.class.getSimpleName(), "send list: " + array.size() + " - " + array.toString());
        }
        return array;
    }

    @Override
    protected void onSuccess(Context context) {
        MLog.debug(TagAdEvent.class.getSimpleName(), "success");
        AdEventCache.removeEventCache(context, eventArray, eventKey, true);
    }

    @Override
    public void onFailed(Context context, String msg) {
        MLog.debug(TagAdEvent.class.getSimpleName(), "failed: " + msg);
        AdEventCache.removeEventCache(context, eventArray, eventKey, false);
        // Any message other than exactly "NetWorkError", null included, schedules a retry with the
        // inherited retry count.
        if (!"NetWorkError".equals(msg)) {
            AdEventCache.scheduleRetry(eventKey, getRetryCount());
        }
    }


    private static void putString(JsonObject json, String key, String value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

    private static void putNumber(JsonObject json, String key, Number value) {
        if (value != null) {
            json.addProperty(key, value);
        }
    }

}
