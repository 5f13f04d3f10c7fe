/*
 * Wraps a single BatteryModel, which the constructor stores as given and exposes through a public
 * field.
 */
package com.cylerix.android.keepsafe.command;

import com.cylerix.android.battery.model.BatteryModel;

public class BatteryReceiveCommand {
    public BatteryModel batteryModel;

    public BatteryReceiveCommand(BatteryModel batteryModel) {

        this.batteryModel = batteryModel;
    }
}
