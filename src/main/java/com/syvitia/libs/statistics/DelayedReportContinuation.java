package com.syvitia.libs.statistics;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

/**
 * Reports the event once the delay before its first send has passed.
 */
class DelayedReportContinuation implements Continuation<Void, Object> {
    private final BaseEvent event;
    private final Context context;

    DelayedReportContinuation(BaseEvent event, Context context) {
        this.event = event;
        this.context = context;
    }

    @Override
    public Object then(Task<Void> task) {
        return event.reportAsync(context, task);
    }
}
