/*
 * Carries a single charging flag, fixed by the constructor and publicly readable.
 */
package com.cylerix.android.keepsafe.command;

public class ChargeCommand {
    public boolean charging;

    public ChargeCommand(boolean charging, int level_total) {
        this.charging = charging;
    }
}
