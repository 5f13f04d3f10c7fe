package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.config.ADSharedPrefConfig;

/**
 * The ad library's statistics agent: sends ad events (ADBaseEvent) and plain named events to the
 * report URL set at init. Before init, or without a URL, an event fails with "NoReportUrl" (ad
 * events then stay in AdEventCache for a later retry).
 */
public class ADIGGAgent {
    private static final ADIGGAgent instance = new ADIGGAgent();

    private Context context;
    private String gameId;
    private String language;
    private String channel;
    private String reportUrl;
    private String userId;

    public static ADIGGAgent getInstance() {
        return instance;
    }

    public static ADIGGAgent getIGGAgent() {
        return instance;
    }

    public void init(Context context, String gameId, String language, String channel, ADSharedPrefConfig.BuildConfigAd config) {
        this.context = context;
        this.gameId = gameId;
        this.language = language;
        this.channel = channel;
        this.reportUrl = config == null ? null : config.reportUrl;
    }

    public void bindUserIdentifier(String id) {
        this.userId = id;
    }

    public void onEvent(ADBaseEvent event) {
        if (event == null) {
            return;
        }
        if (TextUtils.isEmpty(reportUrl)) {
            event.onFailed(context, "NoReportUrl");
            return;
        }
        event.sendEvent(context, reportUrl);
    }

    /** Reports an error event (same path as onEvent). */
    public void report(ADBaseEvent event) {
        onEvent(event);
    }

    /** A plain named event with the app's game, language, channel and user. */
    public void onEvent(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        onEvent(new ADBaseEvent() {
            @Override
            protected JsonArray getEventBody(Context context) {
                JsonObject item = new JsonObject();
                item.addProperty("event", key);
                item.addProperty("game_id", gameId);
                item.addProperty("lang", language);
                item.addProperty("channel", channel);
                item.addProperty("user_id", userId);
                item.addProperty("timestamp", System.currentTimeMillis());
                JsonArray array = new JsonArray();
                array.add(item);
                return array;
            }
        });
    }
}
