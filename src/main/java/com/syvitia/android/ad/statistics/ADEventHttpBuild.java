/*
 * Builds the JSON text posted for one batch of ad events. The body holds the optional app id, the
 * device id, the guid, a millisecond timestamp, an md5 signature over key, timestamp and device
 * id, and the events array. The one-argument constructor leaves app id and key null, which drops
 * app_id from the body and signs with an empty key.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.common.DUIDUtil;
import com.syvitia.common.DeviceUtil;

import app.device.Hashing;

/**
 * Body of one ad event upload: the statistics app (id and key, or the default app), the device
 * and the events, signed with md5(app_key + timestamp + device_id).
 */
public class ADEventHttpBuild {
    private final Context context;
    private final Integer appId;
    private final String appKey;

    public ADEventHttpBuild(Context context) {
        this(context, null, null);
    }

    public ADEventHttpBuild(Context context, Integer appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String buildBody(JsonArray events) {
        JsonObject body = new JsonObject();
        // The same timestamp value goes into both the timestamp field and the signature, so the
        // receiver can recompute the same sign from the body.
        long timestamp = System.currentTimeMillis();
        String deviceId = context == null ? "" : DeviceUtil.getDeviceId(context);
        if (appId != null) {
            body.addProperty("app_id", appId);
        }
        body.addProperty("device_id", deviceId);
        if (context != null) {
            body.addProperty("guid", DUIDUtil.getGuid(context));
        }
        body.addProperty("timestamp", timestamp);
        body.addProperty("sign", Hashing.md5Hex((appKey == null ? "" : appKey) + timestamp + deviceId));
        body.add("events", events);
        return body.toString();
    }
}
