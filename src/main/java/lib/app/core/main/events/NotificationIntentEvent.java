package lib.app.core.main.events;

import android.app.PendingIntent;

import androidx.collection.ArrayMap;

/**
 * Sticky event with the content intents of the intercepted notifications, keyed by stored id.
 */
public class NotificationIntentEvent {

    public ArrayMap<Long, PendingIntent> pendingIntents;

    public NotificationIntentEvent(ArrayMap<Long, PendingIntent> pendingIntents) {
        this.pendingIntents = pendingIntents;
    }
}
