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

    /** Battery temperature in tenths of a degree Celsius and voltage in millivolts (as the battery broadcast gives them). */
    public int temperature;
    public int voltage;

    public int getPercent() {
        return percent;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getVoltage() {
        return voltage;
    }
}
