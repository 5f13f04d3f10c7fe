package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.model.EventChannel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One upload of ad events to the ad statistics server, on the statistics app of its channel
 * (eventKey; null is the default app). Subclasses build the events; the result comes back in
 * onSuccess or onFailed ("NetWorkError" when offline).
 */
public abstract class ADBaseEvent {
    protected EventChannel eventKey;
    private int retryCount;

    public void setEventChannel(EventChannel eventChannel) {
        this.eventKey = eventChannel;
    }

    public EventChannel getEventChannel() {
        return eventKey;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    protected void onPrepare(Context context) {
    }

    protected boolean isEnabled(Context context) {
        return true;
    }

    protected boolean shouldReport(Context context) {
        return isEnabled(context);
    }

    protected JsonArray getEventBody(Context context) {
        return new JsonArray();
    }

    protected JsonArray buildEvents(Context context) {
        return getEventBody(context);
    }

    protected void onSuccess(Context context) {
    }

    public void onFailed(Context context, String msg) {
    }

    /** Sends this event through the agent on the given channel. */
    public void sendEvent(EventChannel eventChannel) {
        setEventChannel(eventChannel);
        ADIGGAgent.getInstance().onEvent(this);
    }

    /** Builds the events and posts them to url; an empty batch is not sent. */
    public void sendEvent(final Context context, String url) {
        onPrepare(context);
        if (!shouldReport(context)) {
            return;
        }
        JsonArray events = buildEvents(context);
        if (events == null || events.size() == 0) {
            return;
        }
        ADOkHttpUtility.sendPostRequest(context, events, url, eventKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailed(context, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    onSuccess(context);
                } else {
                    onFailed(context, "HTTP " + response.code());
                }
                response.close();
            }
        });
    }
}
