package com.cylerix.android.keepsafe.command;

/**
 * Battery level (percent) and whether the device is charging, posted on the app's bus when the
 * battery changes.
 */
public class BatteryCommand {
    public int percent;
    public boolean isCharging;

    public BatteryCommand(int percent, boolean isCharging) {
        this.percent = percent;
        this.isCharging = isCharging;
    }
}
