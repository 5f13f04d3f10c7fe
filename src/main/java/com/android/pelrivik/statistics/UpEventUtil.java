/*
 * Sends analytics events either as keys, with or without one string parameter, fanned out to
 * IGGAgent, FacebookUtil and FirebaseUtil, or as BaseEvent objects handed to IGGAgent alone. All
 * report methods except reportAppActivate share one throttle. If more than minIntervalMs has
 * passed since lastUploadTime they send at once; otherwise they post the send through
 * BaseApp.postDelayed with a random 0–490 ms delay. Each upload method stamps lastUploadTime
 * before sending, so a burst of calls within one second is spread out instead of sent together.
 * Exceptions inside the upload methods are caught and printed.
 */
package com.android.pelrivik.statistics;

import android.content.Context;

import com.android.pelrivik.statistics.event.AppRunEvent;
import com.android.pelrivik.statistics.event.PropertyEvent;
import com.android.pelrivik.statistics.event.TimeConsumingEvent;
import com.android.skyunion.statistics.FirebaseUtil;
import com.android.skyunion.statistics.UpEventBlacklistUtil;
import com.google.gson.JsonObject;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.Random;

public class UpEventUtil {
    /**
     * Epoch ms of the last upload attempt, written by markSessionStart and every uploadEvent
     * overload and read by every throttle check. It starts at 0, so the first report in a process
     * goes out at once.
     */
    private static long lastUploadTime = 0L;

    // 最小间隔时间
    private static long minIntervalMs = 1000L;

    /**
     * Stamps lastUploadTime before starting the IGGAgent session, so reports made within the next
     * second are delayed rather than sent alongside the session start.
     */
    public static void markSessionStart() {
        try {
            lastUploadTime = System.currentTimeMillis();
            IGGAgent.getInstance().startSession();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportAppRun() {
        // Example: with lastUploadTime 400 ms ago, 400 is not above 1000, so the send is posted
        // with a random delay. The posted task uploads without re-checking the gate when it runs.
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            sendAppRunEvent();
        } else {
            Runnable runnable = () -> sendAppRunEvent();
            BaseApp.postDelayed(runnable, randomDelay());
        }
    }

    private static void uploadEvent(String key) {
        try {
            // Empty or blacklisted keys are dropped silently and leave lastUploadTime unchanged.
            if (ObjectUtils.isEmpty(key) || UpEventBlacklistUtil.getInstance().isBlacklisted(key)) {
                return;
            }
            // The stamp is set before the sinks are called, so it advances even if a sink throws.
            // A throw from one sink also skips the sinks after it.
            lastUploadTime = System.currentTimeMillis();
            IGGAgent.getInstance().logEvent(key);
            FacebookUtil.logEvent(key);
            FirebaseUtil.logEvent(null, key);
            L.debug("Upload Event: ----- " + key + " -----");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the one-argument overload, except that context is passed to FirebaseUtil
     * instead of null.
     */
    private static void uploadEvent(String key, Context context) {
        try {
            if (ObjectUtils.isEmpty(key) || UpEventBlacklistUtil.getInstance().isBlacklisted(key)) {
                return;
            }
            lastUploadTime = System.currentTimeMillis();
            IGGAgent.getInstance().logEvent(key);
            FacebookUtil.logEvent(key);
            FirebaseUtil.logEvent(context, key);
            L.debug("Upload Event: ----- " + key + " -----");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs directly or from a posted Runnable. The AppRunEvent goes through the BaseEvent
     * uploadEvent, which has no key or blacklist check.
     */
    static void sendAppRunEvent() {
        uploadEvent(AppRunEvent.create());
    }

    /**
     * The throttle applies here and again in reportEvent(BaseEvent), reached through sendPowerUse
     * and reportProperty, so one call can be delayed twice.
     */
    public static void reportPowerUse(boolean isUse) {
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            sendPowerUse(isUse);
        } else {
            Runnable runnable = () -> sendPowerUse(isUse);
            BaseApp.postDelayed(runnable, randomDelay());
        }
    }

    public static void reportSubBehavior(String main, String subItem) {
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            uploadSubBehavior(main, subItem);
        } else {
            Runnable runnable = () -> uploadSubBehavior(main, subItem);
            BaseApp.postDelayed(runnable, randomDelay());
        }
    }

    /**
     * Sends the two fixed activation events to Firebase and Facebook only. There is no throttle,
     * no blacklist check and no lastUploadTime update, and nothing goes to IGGAgent.
     */
    public static void reportAppActivate() {
        FirebaseUtil.logEvent(null, "app_open");
        FacebookUtil.logEvent("fb_mobile_activate_app");
    }

    /**
     * Wraps the values in a TimeConsumingEvent whose type is always "virusScan".
     */
    public static void reportTimeConsuming(long duration, int appNum) {
        reportEvent(new TimeConsumingEvent(duration, appNum, "virusScan"));
    }

    public static void reportEvent(BaseEvent event) {
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            uploadEvent(event);
        } else {
            BaseApp.postDelayed(() -> uploadEvent(event), randomDelay());
        }
    }

    /**
     * Hands the whole event to IGGAgent. Unlike the key-based overloads, it has no empty or
     * blacklist check and sends nothing to Facebook or Firebase.
     */
    private static void uploadEvent(BaseEvent event) {
        try {
            lastUploadTime = System.currentTimeMillis();
            IGGAgent.getInstance().uploadEvent(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void sendPowerUse(boolean isUse) {
        try {
            // Example: isUse true becomes the property pair ("function_abnormal_poweruse_notice",
            // "Y").
            reportProperty("function_abnormal_poweruse_notice", isUse ? "Y" : "N");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void uploadSubBehavior(String key, String value) {
        // Both parts must be non-empty. The blacklist is then checked on the key and value
        // together, not on the key alone.
        if (ObjectUtils.isEmpty(key) || ObjectUtils.isEmpty(value)) {
            return;
        }
        if (UpEventBlacklistUtil.getInstance().isBlacklistedPair(key, value)) {
            return;
        }
        uploadEvent(key, "sub_behavior_id", value);
    }

    /**
     * Sends one event with a single string parameter to all three sinks. Any empty argument drops
     * it without stamping lastUploadTime.
     */
    private static void uploadEvent(String key, String propertyKey, String propertyValue) {
        try {
            if (ObjectUtils.isEmpty(key) || ObjectUtils.isEmpty(propertyKey) || ObjectUtils.isEmpty(propertyValue)) {
                return;
            }
            JsonObject jsonObject = new JsonObject();
            // Example: ("sub_behavior_id", "x") gives
            // {"sub_behavior_id":"x"}.
            jsonObject.addProperty(propertyKey, propertyValue);
            lastUploadTime = System.currentTimeMillis();
            IGGAgent.getInstance().logEventWithParams(key, jsonObject);
            FacebookUtil.logEvent(key, propertyKey, propertyValue);
            FirebaseUtil.logEvent(key, propertyKey, propertyValue);
            L.debug("Upload Event: ----- " + key + " -----" + propertyValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty key or value is dropped. Otherwise the pair becomes a PropertyEvent sent through
     * the throttled BaseEvent path, not through the key-based sinks.
     */
    public static void reportProperty(String key, String value) {
        try {
            if (ObjectUtils.isEmpty(key) || ObjectUtils.isEmpty(value)) {
                return;
            }
            reportEvent(new PropertyEvent(key, value));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(String key) {
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            uploadEvent(key);
        } else {
            BaseApp.postDelayed(() -> uploadEvent(key), randomDelay());
        }
    }

    public static void reportEvent(String key, Context context) {
        if (System.currentTimeMillis() - lastUploadTime > minIntervalMs) {
            uploadEvent(key, context);
        } else {
            BaseApp.postDelayed(() -> uploadEvent(key, context), randomDelay());
        }
    }

    /**
     * Returns a multiple of 10 from 0 to 490 ms, because nextInt(50) gives 0..49; for example 37
     * gives 370.
     */
    private static long randomDelay() {
        return new Random().nextInt(50) * 10;
    }

    /** Other names callers use for reportEvent (the ad layer, the rating dialog, the lock service). */
    public static void onEvent(String key) {
        reportEvent(key);
    }

    public static void logEvent(String key) {
        reportEvent(key);
    }

    public static void sendEvent(String key, Context context) {
        reportEvent(key, context);
    }
}
