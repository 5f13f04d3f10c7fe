/*
 * Holds the latest battery temperature, CPU temperature and charging flag in memory for the
 * process. Setting the CPU temperature also tries to append the reading to a stored list of at
 * most five recent readings. It then posts a CpuTemperatureDataCommand on RxBus.
 */
package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.command.CpuTemperatureDataCommand
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.SPHelper

object PhoneStatusManager {

    fun getBatteryTemperature(): Int {
        return batteryTemperature
    }

    fun getCpuTemperature(): Int {
        return cpuTemperature
    }

    fun isCharging(): Boolean {
        return charging
    }


    private fun saveRecentTemperature(temperature: Int) {
        // 只保存第一次的温度
        if (saving) return
        // The flag stays true for the rest of the process, so every later call returns at once
        // without storing.
        saving = true
        try {
            var array: MutableList<Int>? =
                SPHelper.getInstance().getObject("recent_cpu_temperature", Array<Int>::class.java)?.copyOf()?.toMutableList()
            if (array == null) array = mutableListOf()
            val iterator = array.iterator()
            // Drops entries from the front until fewer than five remain, so the list holds at most
            // five after the add. For example, six stored readings lose two, and the new one
            // brings the count back to five.
            while (iterator.hasNext() && array.size >= 5) {
                iterator.next()
                iterator.remove()
            }
            array.add(temperature)
            SPHelper.getInstance().putObject("recent_cpu_temperature", array.toTypedArray())
            RxBus.getInstance().post(CpuTemperatureDataCommand())
        } catch (e: Exception) {
            // Any failure reading or writing the stored array is printed and swallowed, and
            // setCpuTemperature still updates the in-memory value.
            e.printStackTrace()
        }
    }

    fun setBatteryTemperature(temperature: Int) {
        batteryTemperature = temperature
    }

    fun setCpuTemperature(temperature: Int) {
        saveRecentTemperature(temperature)
        cpuTemperature = temperature
    }

    fun setCharging(isCharging: Boolean) {
        charging = isCharging
    }

    private var cpuTemperature = 0
    private var batteryTemperature = 0

    private var charging = false

    private var saving = false
}
