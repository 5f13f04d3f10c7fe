package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.android.pelrivik.statistics.UpEventUtil;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.IGGAgent;

/**
 * Static entry for event tracking. Every call is handed to UpEventUtil, which throttles the
 * uploads; an event with a value is sent as a sub-behaviour of the event.
 */
public class EventTracker {

    public static void onEvent(String key) {
        UpEventUtil.reportEvent(key);
    }

    public static void onEvent(String key, String value) {
        UpEventUtil.reportSubBehavior(key, value);
    }

    public static void onEvent(String key, Context context) {
        UpEventUtil.reportEvent(key, context);
    }

    public static void logEvent(String key) {
        onEvent(key);
    }

    public static void logEvent(String key, String value) {
        onEvent(key, value);
    }

    public static void logEvent(String key, Context context) {
        onEvent(key, context);
    }

    public static void track(String key) {
        onEvent(key);
    }

    public static void track(String key, String value) {
        onEvent(key, value);
    }

    public static void track(String key, Context context) {
        onEvent(key, context);
    }

    /**
     * Counts an app run.
     */
    public static void track() {
        UpEventUtil.reportAppRun();
    }

    public static void trackEvent(String key) {
        onEvent(key);
    }

    public static void trackEvent(String key, String value) {
        onEvent(key, value);
    }

    public static void report(String key) {
        onEvent(key);
    }

    public static void report(String key, String value) {
        onEvent(key, value);
    }

    public static void reportValue(String key, String value) {
        onEvent(key, value);
    }

    /**
     * Only the event name is reported; the parameters are not sent.
     */
    public static void trackBundle(String eventName, Bundle params) {
        onEvent(eventName);
    }

    public static void trackEventData(BaseEvent event) {
        UpEventUtil.reportEvent(event);
    }

    public static void setUserProperty(String key, String value) {
        UpEventUtil.reportProperty(key, value);
    }

    public static void setProperty(String key, String value) {
        UpEventUtil.reportProperty(key, value);
    }

    public static void reportPowerError(boolean isError) {
        UpEventUtil.reportPowerUse(isError);
    }

    /**
     * Reports the source the screen was opened from as an event.
     */
    public static void recordSource(String source) {
        onEvent(source);
    }

    public static void trackResume() {
        UpEventUtil.markSessionStart();
    }

    /**
     * Nothing to set up: UpEventUtil needs no initialisation.
     */
    public static void init() {
    }

    public static void logEventWithValue(String key, String value) {
        onEvent(key, value);
    }

    public static void sendEvent(String key) {
        onEvent(key);
    }

    /**
     * Uploads the next batch of saved events if one is due.
     */
    public static void flush() {
        IGGAgent.getInstance().flush();
    }

    public static void upload() {
        flush();
    }

    public static void onActivityFinish() {
        flush();
    }
}
