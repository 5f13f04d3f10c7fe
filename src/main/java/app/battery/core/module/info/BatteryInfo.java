package app.battery.core.module.info;

import com.cylerix.android.battery.model.BatteryModel;

/**
 * Battery readings carried by BatteryStateEvent; the same readings as BatteryModel, with the
 * status code of the last broadcast.
 */
public class BatteryInfo extends BatteryModel {
    private int status;

    public int getPercent() { return getLevel(); }
    public int getFullChargeMinutes() { return getTrickleMinutes(); }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
