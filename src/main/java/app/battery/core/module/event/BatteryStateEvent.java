package app.battery.core.module.event;

import app.battery.core.module.info.BatteryInfo;

/**
 * Posted (sticky) by BatteryMonitor on every battery broadcast.
 */
public class BatteryStateEvent {
    public BatteryInfo batteryInfo;

    public BatteryStateEvent(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }
}
