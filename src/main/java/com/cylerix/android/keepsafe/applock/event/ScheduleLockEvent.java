package com.cylerix.android.keepsafe.applock.event;

/**
 * App lock bus event: locking is scheduled for time (epoch millis).
 */
public class ScheduleLockEvent {
    public long time;

    public ScheduleLockEvent(long time) {
        this.time = time;
    }
}
