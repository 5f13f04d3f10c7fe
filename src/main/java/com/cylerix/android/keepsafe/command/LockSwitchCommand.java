package com.cylerix.android.keepsafe.command;

/**
 * Tells the lock service that the app lock was switched on (enabled true) or off.
 */
public class LockSwitchCommand {
    public boolean enabled;

    public LockSwitchCommand(boolean enabled) {
        this.enabled = enabled;
    }
}
