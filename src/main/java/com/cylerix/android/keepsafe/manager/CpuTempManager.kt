package com.cylerix.android.keepsafe.manager

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.base.AppContextHolder
import java.io.File

/**
 * CPU temperature in whole degrees Celsius: the first plausible thermal zone of the kernel, else
 * the battery temperature (tenths of a degree in the sticky battery broadcast).
 */
object CpuTempManager {

    /** The kernel's thermal zones (a test host points it away from its own machine's). */
    @JvmField
    var thermalDir = "/sys/class/thermal"

    @JvmStatic
    fun getCpuTemperature(): Int {
        readThermalZone()?.let { return it }
        val context = AppContextHolder.getInstance().getContext() ?: return 0
        val battery: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10
    }

    private fun readThermalZone(): Int? {
        val zones = File(thermalDir).listFiles { f -> f.name.startsWith("thermal_zone") } ?: return null
        for (zone in zones.sortedBy { it.name }) {
            val raw = try {
                File(zone, "temp").readText().trim().toLong()
            } catch (e: Exception) {
                continue
            }
            // Kernels report millidegrees (45000) or degrees (45).
            val celsius = if (raw > 1000) raw / 1000 else raw
            if (celsius in 1..120) {
                return celsius.toInt()
            }
        }
        return null
    }

    /** True when neither a thermal zone nor the battery gives a temperature. */
    @JvmStatic
    fun isUnsupported(): Boolean = getCpuTemperature() <= 0
}
