package com.cylerix.android.keepsafe.auth;

/**
 * Which sync strategy AccountSyncService follows: immediate restart (false) or the delayed
 * one-minute cycle (true).
 */
public class AccountSyncMode {
    public static boolean delayedSync = false;

    public static boolean useDelayedSync() {
        return delayedSync;
    }
}
