/*
 * Carries whether a permission was granted, fixed at construction and read through isGranted.
 */
package com.cylerix.android.keepsafe.command;

public class PermissionCommand {
    boolean granted;

    public PermissionCommand(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
