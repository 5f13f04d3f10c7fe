package app.ads.interstitial;

import android.content.Context;

import com.cylerix.android.battery.util.Battery;
import com.cylerix.android.battery.util.CommonUtils;

/**
 * Battery figures for the charging screens.
 */
public class BatteryUtil {

    /** The charge left in mAh: the user's capacity times the current level. */
    public static int getRemainingCapacity(Context context) {
        return (int) (CommonUtils.getUserCapacity(context) * Battery.getBatteryLevel(context) / 100);
    }
}
