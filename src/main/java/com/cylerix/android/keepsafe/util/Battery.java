/*
 * Reads battery figures: the charge percentage from BatteryManager, the design capacity in mAh
 * through reflection on PowerProfile, and their product as an estimate of remaining mAh. Each
 * reader returns 0 when its value is unavailable.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.os.BatteryManager;

public class Battery {

    public static int getBatteryLevel(Context context){
        int batteryLevel = 0;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(
                Context.BATTERY_SERVICE
        );
        if (batteryManager != null) {
            batteryLevel = batteryManager.getIntProperty(
                    BatteryManager.BATTERY_PROPERTY_CAPACITY
            );
        }
        // getIntProperty returns Integer.MIN_VALUE or 0 when the property is unsupported; both
        // cases give 0.
        if (batteryLevel == 0 || batteryLevel == Integer.MIN_VALUE) {
            batteryLevel = 0;
        }
        return batteryLevel;
    }

    public static int getBatteryCapacity(Context context){
        double BAT_CAP;
        try {
            Object mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
            // Any reflection failure, including a missing class or method, gives 0. The double is
            // truncated to whole mAh.
            BAT_CAP = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile_);
        } catch (Exception e) {
            e.printStackTrace();
            BAT_CAP = 0;
        }
        return (int) BAT_CAP;
    }

    public static int getRemainingCharge(Context context){
        // Uses integer arithmetic: 4000 mAh at 57% gives 4000*57/100 = 2280, and a 0 from either
        // reader gives 0.
        return getBatteryCapacity(context) * getBatteryLevel(context) / 100;
    }
}
