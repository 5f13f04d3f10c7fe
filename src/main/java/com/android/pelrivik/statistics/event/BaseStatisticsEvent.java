package com.android.pelrivik.statistics.event;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.libs.statistics.BaseEvent;

/**
 * Statistics event of this app on top of BaseEvent: subclasses build the JSON, decide whether to
 * upload and retry failed reports themselves, counting in retryCount.
 */
public abstract class BaseStatisticsEvent extends BaseEvent {
    protected int retryCount = 0;

    protected abstract JsonArray buildJson(Context context);

    protected abstract boolean shouldUpload(Context context);

    protected abstract void onUploadSuccess(Context context);

    public abstract void onUploadFailure(Context context, String msg);

    @Override
    protected boolean isEnabled(Context context) {
        return shouldUpload(context);
    }

    @Override
    protected JsonArray buildBody(Context context) {
        return buildJson(context);
    }

    @Override
    protected void onSuccess(Context context) {
        onUploadSuccess(context);
    }

    @Override
    public void onResult(Context context, String errorMsg) {
        onUploadFailure(context, errorMsg);
    }

    /**
     * The subclasses retry in onUploadFailure, so BaseEvent schedules no retry of its own.
     */
    @Override
    protected boolean shouldRetry() {
        return false;
    }
}
