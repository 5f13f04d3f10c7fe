package com.syvitia.libs.statistics;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

/**
 * Sends the event again once the retry delay has passed.
 */
class RetryContinuation implements Continuation<Void, Object> {
    private final BaseEvent event;
    private final Context context;

    RetryContinuation(BaseEvent event, Context context) {
        this.event = event;
        this.context = context;
    }

    @Override
    public Object then(Task<Void> task) {
        return event.sendAsync(context, task);
    }
}
