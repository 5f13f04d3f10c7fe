/*
 * Builds each SDK report event as a Gson JsonObject with an event name and a creation timestamp,
 * adds the call's fields, and routes it through add. While either the enabled or the initialized
 * flag is false, add queues the event in the shared pending list; once both are true it hands the
 * JSON text straight to NotificationHelper. Both setEnabled(true) and initialize must run, in
 * either order, and then sendPending, which drains the queue in chunks of BATCH_SIZE. Every read
 * and write of the pending list happens under that list's own monitor.
 */
package adsdk.mediation.core.base.event;

import android.content.Context;
import android.util.LongSparseArray;

import com.google.gson.JsonObject;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.wf.RequestLimitType;

import app.report.event.NotificationHelper;
import h.a0.a.bid.BidResult;
import lib.ads.core.stat.extra.AdExtraInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Collects the ad SDK's report events. Until reporting is enabled and initialised they wait in a
 * pending list; after that each event goes straight to the report store, which uploads in
 * batches. sendPending hands over what waited.
 */
public class EventReporter {
    /**
     * The most events drainPending returns per call; sendPending loops, so 120 queued events go
     * out as 50, 50 and 20.
     */
    public static final int BATCH_SIZE = 50;
    /**
     * Holds events created before reporting was switched on, oldest first; it is only touched
     * inside synchronized (pending).
     */
    private static final List<JsonObject> pending = new ArrayList<>();
    /**
     * Volatile, so a change made on one thread is seen by sendPending on another without locking;
     * add still reads both flags under the pending lock.
     */
    private static volatile boolean enabled;
    private static volatile boolean initialized;

    /**
     * Only sets the flag; events already queued stay queued until sendPending runs.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Only marks the reporter ready and does not read the context; like setEnabled, it flushes
     * nothing.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    /** Passes every waiting event to the report store, when reporting is on. */
    public static void sendPending(Context context) {
        // Returns without draining while either flag is off, leaving the queue intact for a later
        // call.
        if (!enabled || !initialized) {
            return;
        }
        List<JsonObject> batch;
        // drainPending removes up to BATCH_SIZE events per pass and returns an empty list once the
        // queue is empty, which ends the loop; each event is sent outside the lock.
        while (!(batch = drainPending()).isEmpty()) {
            for (JsonObject event : batch) {
                NotificationHelper.getInstance().reportEventAsync(event.toString());
            }
        }
    }

    /** A new remote config was applied. */
    public static void onConfigLoaded() {
        add(event("update_config"));
    }

    /** The app or SDK version changed since the last start. */
    public static void reportDeviceVersionChange() {
        add(event("update_version"));
    }

    public static void reportCampaignChange(String mediaSource, String campaign) {
        JsonObject event = event("customer_channel");
        event.addProperty("media_source", mediaSource);
        event.addProperty("campaign", campaign);
        add(event);
    }

    /** type 1 starts a session, 2 ends it with its duration in ms. */
    public static void reportSessionEvent(int type, String sessionId, long duration) {
        JsonObject event = event("session");
        event.addProperty("type", type);
        event.addProperty("session_id", sessionId);
        event.addProperty("session_duration", duration);
        add(event);
    }

    /** state 1: the limit now holds, 2: it was lifted. */
    public static void reportRequestLimit(long ruleId, int groupId, String placementId, OptAdInfoInner ad, RequestLimitType type, int state) {
        JsonObject event = event("request_limit");
        event.addProperty("rule_id", ruleId);
        event.addProperty("group_id", groupId);
        event.addProperty("placement_id", placementId);
        putAd(event, ad);
        // A null type is reported as limit_type 0.
        event.addProperty("limit_type", type != null ? type.getValue() : 0);
        event.addProperty("state", state);
        add(event);
    }

    /** direction 1: moved up a layer, 2: moved down. */
    public static void reportLayerChange(long ruleId, int groupId, String placementId, OptAdInfoInner ad, UUID uuid, OptAdInfoInner lastAd, int direction) {
        JsonObject event = event("layer_change");
        event.addProperty("rule_id", ruleId);
        event.addProperty("group_id", groupId);
        event.addProperty("placement_id", placementId);
        putAd(event, ad);
        // Gson stores a null string as JSON null, so a missing uuid still appears as a key; a
        // missing lastAd gives last_instance_id 0.
        event.addProperty("uuid", uuid != null ? uuid.toString() : null);
        event.addProperty("last_instance_id", lastAd != null ? lastAd.getInstanceId() : 0L);
        event.addProperty("direction", direction);
        add(event);
    }

    /** A platform finished initialising for a client-side bid of this instance. */
    public static void reportInitSuccess(OptAdInfoInner ad) {
        JsonObject event = event("bid_init");
        putAd(event, ad);
        add(event);
    }

    /** One client-side bid answered (success) or failed, cost ms after the request. */
    public static void reportBidResult(OptAdInfoInner ad, long cost, boolean success) {
        JsonObject event = event("bid_result");
        putAd(event, ad);
        event.addProperty("cost", cost);
        // Across these events, result 1 means success and 2 means failure.
        event.addProperty("result", success ? 1 : 2);
        add(event);
    }

    /** A server-side bid request came back with results (keyed by instance id). */
    public static void reportBidRequest(String placementId, AdExtraInfo extra, String request, LongSparseArray<BidResult> results, long cost) {
        JsonObject event = event("bid_request");
        event.addProperty("placement_id", placementId);
        // Rule and group ids are added only when extra is present.
        if (extra != null) {
            event.addProperty("rule_id", extra.getRuleId());
            event.addProperty("group_id", extra.getGroupId());
        }
        event.addProperty("request", request);
        // Only the number of bid results is sent, not the results themselves; a null array counts
        // as 0.
        event.addProperty("bid_count", results != null ? results.size() : 0);
        event.addProperty("cost", cost);
        add(event);
    }

    // ---- placement queries: can an ad of this placement be shown in this scene ----

    public static void reportAdInfoRequest(String placementId, int adType, String scene) {
        JsonObject event = event("should_show");
        putPlacement(event, placementId, adType, scene);
        add(event);
    }

    public static void reportAdInfoResult(String placementId, int adType, String scene, boolean ready) {
        JsonObject event = event("should_show_result");
        putPlacement(event, placementId, adType, scene);
        // 1 when the placement had an ad ready, 2 otherwise.
        event.addProperty("result", ready ? 1 : 2);
        add(event);
    }

    public static void reportPlacementEvent(String placementId, String scene, int adType) {
        JsonObject event = event("interact_launch");
        putPlacement(event, placementId, adType, scene);
        add(event);
    }

    // ---- load cycle of a placement and its instances ----

    public static void reportLoadStart(AdExtraInfo extra) {
        JsonObject event = event("waterfall_request");
        // With a null extra the event carries only its name and timestamp.
        putExtra(event, extra);
        add(event);
    }

    public static void reportLoadEnd(long duration, boolean hasLoaded, AdExtraInfo extra) {
        JsonObject event = event("waterfall_request_result");
        putExtra(event, extra);
        event.addProperty("duration", duration);
        event.addProperty("result", hasLoaded ? 1 : 2);
        add(event);
    }

    public static void reportInstanceRequest(OptAdInfoInner ad) {
        JsonObject event = event("instance_request");
        putAd(event, ad);
        add(event);
    }

    public static void reportInstanceResult(OptAdInfoInner ad, long duration, boolean success) {
        JsonObject event = event("instance_request_status");
        putAd(event, ad);
        event.addProperty("duration", duration);
        event.addProperty("result", success ? 1 : 2);
        add(event);
    }

    public static void reportInstanceExpired(OptAdInfoInner ad) {
        JsonObject event = event("instance_expired");
        putAd(event, ad);
        add(event);
    }

    // ---- one ad: request, load, show, click, reward, revenue ----

    public static void reportRequest(OptAdInfoInner ad, int code, boolean success) {
        JsonObject event = event("ad_request");
        putAd(event, ad);
        event.addProperty("code", code);
        event.addProperty("result", success ? 1 : 2);
        add(event);
    }

    public static void reportLoadResult(OptAdInfoInner ad, long duration, boolean success) {
        JsonObject event = event("ad_load_result");
        putAd(event, ad);
        event.addProperty("duration", duration);
        event.addProperty("result", success ? 1 : 2);
        add(event);
    }

    public static void reportShow(long requestId, String placement, String scene, int adType, UUID uuid, OptAdInfoInner ad, String positionId, boolean shown) {
        JsonObject event = event("show_request");
        // putPlacement writes ad_type first; putAd below overwrites it with the instance's own ad
        // type when ad is non-null, because JsonObject replaces an existing key.
        putPlacement(event, placement, adType, scene);
        event.addProperty("request_id", requestId);
        event.addProperty("uuid", uuid != null ? uuid.toString() : null);
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        event.addProperty("result", shown ? 1 : 2);
        add(event);
    }

    public static void reportShowRequest(OptAdInfoInner ad) {
        // position_id is then sent as JSON null.
        reportShowRequest(ad, null);
    }

    public static void reportShowRequest(OptAdInfoInner ad, String positionId) {
        JsonObject event = event("ad_show_request");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        add(event);
    }

    public static void reportShowResult(OptAdInfoInner ad, String positionId, long showDuration, String uuid, boolean success) {
        JsonObject event = event("show_result");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        event.addProperty("duration", showDuration);
        event.addProperty("uuid", uuid);
        event.addProperty("result", success ? 1 : 2);
        add(event);
    }

    public static void reportImpression(OptAdInfoInner ad) {
        JsonObject event = event("impression");
        putAd(event, ad);
        add(event);
    }

    public static void reportClick(OptAdInfoInner ad, String positionId, long clickDuration) {
        JsonObject event = event("ad_click");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        event.addProperty("duration", clickDuration);
        add(event);
    }

    public static void reportRefresh(OptAdInfoInner ad, String positionId) {
        JsonObject event = event("banner_show_refresh");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        add(event);
    }

    public static void reportReward(OptAdInfoInner ad, String positionId, int rewardAmount) {
        JsonObject event = event("ad_award");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        event.addProperty("amount", rewardAmount);
        add(event);
    }

    public static void reportRevenue(OptAdInfoInner ad, String positionId, String uuid, double ecpm) {
        JsonObject event = event("ping_back");
        putAd(event, ad);
        event.addProperty("position_id", positionId);
        event.addProperty("uuid", uuid);
        event.addProperty("ecpm", ecpm);
        add(event);
    }

    /**
     * Shared by the placement-query and show events.
     */
    private static void putPlacement(JsonObject event, String placementId, int adType, String scene) {
        event.addProperty("placement_id", placementId);
        event.addProperty("ad_type", adType);
        event.addProperty("scene", scene);
    }

    /**
     * A null extra adds nothing; otherwise it adds the rule, abt, group and placement ids, so load
     * events take their placement from the extra.
     */
    private static void putExtra(JsonObject event, AdExtraInfo extra) {
        if (extra != null) {
            event.addProperty("rule_id", extra.getRuleId());
            event.addProperty("abt_id", extra.getAbtId());
            event.addProperty("group_id", extra.getGroupId());
            event.addProperty("placement_id", extra.getPlacementId());
        }
    }

    /**
     * Each call removes what it returns, so two callers never receive the same event.
     */
    public static List<JsonObject> drainPending() {
        synchronized (pending) {
            // Copies the first min(50, size) events before clearing that range, because subList is
            // only a view of pending; with 20 waiting, it returns those 20 and leaves the list
            // empty.
            List<JsonObject> batch = new ArrayList<>(pending.subList(0, Math.min(BATCH_SIZE, pending.size())));
            pending.subList(0, batch.size()).clear();
            return batch;
        }
    }

    /**
     * Reads the queue length under the lock, for callers outside this class.
     */
    public static int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    /**
     * The timestamp is taken at creation, so a queued event keeps the time it happened, not the
     * time it was sent.
     */
    private static JsonObject event(String name) {
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        event.addProperty("timestamp", System.currentTimeMillis());
        return event;
    }

    /**
     * Adds the instance id, the platform id (as adn_id) and the ad type; a null ad leaves all
     * three out.
     */
    private static void putAd(JsonObject event, OptAdInfoInner ad) {
        if (ad != null) {
            event.addProperty("instance_id", ad.getInstanceId());
            event.addProperty("adn_id", ad.getPlatformId());
            event.addProperty("ad_type", ad.getAdType());
        }
    }

    /**
     * The flags are checked under the lock so the decision to queue and the append happen
     * together; the send runs after the lock is released, so the lock is not held while calling
     * NotificationHelper.
     */
    private static void add(JsonObject event) {
        synchronized (pending) {
            if (!enabled || !initialized) {
                pending.add(event);
                return;
            }
        }
        NotificationHelper.getInstance().reportEventAsync(event.toString());
    }
}
