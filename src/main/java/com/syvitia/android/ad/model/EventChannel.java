package com.syvitia.android.ad.model;

/**
 * The statistics app an ad event is sent to; null means the default app of the agent.
 */
public class EventChannel {
    public Integer app_id;
    public String app_key;

    public EventChannel() {
    }

    public EventChannel(Integer app_id, String app_key) {
        this.app_id = app_id;
        this.app_key = app_key;
    }

    /** The channel's app id, or null for the default channel. */
    public static Integer getAppId(EventChannel eventChannel) {
        return eventChannel == null ? null : eventChannel.app_id;
    }
}
