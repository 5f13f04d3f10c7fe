package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.PhoneStatusManager

/**
 * 是否处于低电量模式
 * 远程配置开启、不高于配置的低电量阈值且当前不充电时为true
 */
object LowPowerUtil {
    /**
     * Evaluated on every read. Nothing is cached.
     */
    val isLowPowerMode: Boolean
        get() = RemoteConfigUtils.isLowPowerOn && PhoneStatusManager.getBatteryTemperature() <= getLowPowerAlarmThreshold() && !PhoneStatusManager.isCharging()
}
