/*
 * Records when the accelerate, battery and CPU actions last ran, storing millisecond timestamps in
 * SPHelper under separate keys. It reports whether more than five minutes have passed since each
 * one. Callers mark a time after an action and check the matching expired method before repeating
 * it. A key never written reads as 0, so it counts as expired.
 */
package com.cylerix.android.keepsafe.data

import com.pelrivik.android.base.utils.SPHelper
import java.util.concurrent.TimeUnit

object AccelerateManager {
    fun markAccelerateTime() {
        setAccelerateTime(System.currentTimeMillis())
    }

    fun isAccelerateExpired(): Boolean {
        // For example, if the time was marked at 1,000,000 ms, a check at 1,300,000 ms gives a
        // difference of 300,000. That is not greater than the 300,000 ms interval, so the result
        // stays false until one more millisecond passes.
        return System.currentTimeMillis() - getAccelerateTime() > intervalMillis
    }

    private fun setAccelerateTime(time: Long) {
        SPHelper.getInstance().putLongMmkv("accelerate_time", time)
    }

    private fun getAccelerateTime() =
        SPHelper.getInstance().getLong("accelerate_time", 0)

    private val intervalMillis = TimeUnit.MINUTES.toMillis(5)

    fun getIntervalMillis(): Long {
        return intervalMillis
    }

    fun markBatteryTime() {
        setBatteryTime(System.currentTimeMillis())
    }

    private fun setBatteryTime(time: Long) {
        SPHelper.getInstance().putLongMmkv("battery_time", time)
    }

    fun markCpuTime() {
        setCpuTime(System.currentTimeMillis())
    }

    private fun setCpuTime(time: Long) {
        SPHelper.getInstance().putLongMmkv("cpu_time", time)
    }

    private fun getBatteryTime() =
        SPHelper.getInstance().getLong("battery_time", 0)

    private fun getCpuTime() =
        SPHelper.getInstance().getLong("cpu_time", 0)

    fun isBatteryExpired(): Boolean {
        return System.currentTimeMillis() - getBatteryTime() > TimeUnit.MINUTES.toMillis(5)
    }

    fun isCpuExpired(): Boolean {
        return System.currentTimeMillis() - getCpuTime() > TimeUnit.MINUTES.toMillis(5)
    }
}
