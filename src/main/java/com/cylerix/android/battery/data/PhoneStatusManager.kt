/*
 * Keeps the latest battery readings in one process-wide singleton whose mutable fields any caller
 * may read or overwrite.
 */
package com.cylerix.android.battery.data

object PhoneStatusManager {
    /**
     * 当前电池电量
     */
    var batteryLevel = 0

    /**
     * 电池温度
     */
    var batteryTemperature = 0

    /**
     * 是否是充电状态
     */
    var charging = true

    /**
     * 上次通用电量变化时间
     */
    var updateTime: Long = 0

    /**
     * 充电方式
     */
    var chargeType = 0

    /**
     * 电池容量
     */
    var capacity = 0.0
}
