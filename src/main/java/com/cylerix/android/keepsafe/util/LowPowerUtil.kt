package com.cylerix.android.keepsafe.util

import com.cylerix.android.battery.data.PhoneStatusManager

/**
 * 是否处于低电量模式
 * 远程配置开启、不高于配置的低电量阈值且当前不充电时为true
 */
object LowPowerUtil {
    /**
     * Evaluated on every read. Nothing is cached. The battery level and charging state are the
     * ones the battery receiver keeps.
     */
    val isLowPowerMode: Boolean
        get() = RemoteConfigUtils.isLowPowerOn && PhoneStatusManager.batteryLevel <= getLowPowerAlarmThreshold() && !PhoneStatusManager.charging
}
