/*
 * A statistics event for one interstitial show attempt, built through create and serialised by
 * buildJson into a one-element JSON array. Its object carries the event name "insertAd", the
 * current time and the six fields under snake_case keys. shouldUpload always returns true, so
 * every created event is sent. The success and failure hooks do nothing, so no state changes with
 * the upload's outcome.
 */
package app.ads.report.data;

import android.content.Context;

import com.android.pelrivik.statistics.event.BaseStatisticsEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One interstitial show attempt: event type, seconds since the previous show, the position, the
 * previous position, the ad unit and whether the ad was ready.
 */
public class InsertAdEvent extends BaseStatisticsEvent {

    private final int eventType;
    private final long interval;
    private final String adPositionId;
    private final String lastAdFrom;
    private final String adUnitId;
    private final boolean adIsReady;

    /**
     * Private, so events come only from create, and all fields are final.
     */
    private InsertAdEvent(int eventType, long interval, String adPositionId, String lastAdFrom, String adUnitId, boolean adIsReady) {
        this.eventType = eventType;
        this.interval = interval;
        this.adPositionId = adPositionId;
        this.lastAdFrom = lastAdFrom;
        this.adUnitId = adUnitId;
        this.adIsReady = adIsReady;
    }

    public static InsertAdEvent create(int eventType, long interval, String adPositionId, String lastAdFrom, String adUnitId, boolean adIsReady) {
        return new InsertAdEvent(eventType, interval, adPositionId, lastAdFrom, adUnitId, adIsReady);
    }

    @Override
    protected JsonArray buildJson(Context context) {
        JsonArray jsonArray = new JsonArray();
        JsonObject obj = new JsonObject();
        // The time is taken when the JSON is built, not when the event is created, so a delayed
        // upload carries the later time.
        obj.addProperty("timestamp", System.currentTimeMillis());
        obj.addProperty("event", "insertAd");
        obj.addProperty("type", eventType);
        obj.addProperty("interval", interval);
        // Gson stores a null string as JSON null, so a missing position or previous position still
        // keeps its key.
        obj.addProperty("position_id", adPositionId);
        obj.addProperty("last_position_id", lastAdFrom);
        obj.addProperty("ad_unit_id", adUnitId);
        obj.addProperty("is_ready", adIsReady);
        jsonArray.add(obj);
        return jsonArray;
    }

    @Override
    protected boolean shouldUpload(Context context) {
        return true;
    }

    @Override
    protected void onUploadSuccess(Context context) {
    }

    @Override
    public void onUploadFailure(Context context, String msg) {
    }
}
