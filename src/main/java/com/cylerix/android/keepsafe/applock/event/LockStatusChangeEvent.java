package com.cylerix.android.keepsafe.applock.event;

/**
 * App lock bus event: locking was switched on (locked true) or paused.
 */
public class LockStatusChangeEvent {
    public boolean locked;

    public LockStatusChangeEvent(boolean locked) {
        this.locked = locked;
    }
}
