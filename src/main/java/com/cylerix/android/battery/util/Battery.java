/*
 * Reads battery figures: the current percentage from BatteryManager, the design capacity by
 * reflection on the platform's internal PowerProfile class, and an estimate of the charge left as
 * their product.
 */
package com.cylerix.android.battery.util;

import android.content.Context;
import android.os.BatteryManager;

public class Battery {
    /**
     * Returns 0 when the service is missing or when getIntProperty gives 0 or Integer.MIN_VALUE,
     * which it can return for an unavailable property.
     */
    public static int getBatteryLevel(Context context) {
        int i;
        BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        i = 0;
        if (mBatteryManager != null) {
            // BatteryManager.BATTERY_PROPERTY_CAPACITY
            i = mBatteryManager.getIntProperty(4);
        }
        if (i == 0 || i == Integer.MIN_VALUE) {
            return 0;
        }
        return i;
    }

    public static int getDesignCapacity(Context context) {
        double ret = 0;
        try {
            // Any reflection failure, such as the class being absent, leaves ret at 0.
            Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
            ret = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) ret;
    }

    public static int getCurrentCapacity(Context context) {
        // Multiplies before dividing so integer math keeps precision: 4000 and 55% give 220000 /
        // 100 = 2200; a failed design read gives 0.
        return getDesignCapacity(context) * getBatteryLevel(context) / 100;
    }
}
