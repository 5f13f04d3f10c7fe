package com.cylerix.android.keepsafe.applock.event;

/**
 * App lock bus event: the lock password changed, so the lock service reloads its state. lockType
 * is the new lock type (5 gesture, 6 number).
 */
public class ServiceStopEvent {
    public int lockType;

    public ServiceStopEvent(int lockType) {
        this.lockType = lockType;
    }
}
