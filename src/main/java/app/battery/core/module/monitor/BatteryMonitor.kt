/*
 * Keeps the latest reading in shared mutable fields. Each battery broadcast intent passed to
 * update becomes a BatteryInfo, posted as a sticky BatteryStateEvent on RxBus so that late
 * subscribers still get the last state. setup only stores capacity, and update does not read it.
 */
package app.battery.core.module.monitor

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.battery.core.module.event.BatteryStateEvent
import app.battery.core.module.info.BatteryInfo
import com.cylerix.android.battery.util.CommonUtils
import com.pelrivik.android.base.RxBus
import java.text.DecimalFormat

/**
 * Keeps the last battery reading for the battery screens. Fed by BatteryDataManager's receiver;
 * each broadcast becomes a sticky BatteryStateEvent.
 */
object BatteryMonitor {
    var percent = 0
    var status = BatteryManager.BATTERY_STATUS_UNKNOWN
    var capacity = 0.0

    fun setup(capacity: Double) {
        this.capacity = capacity
    }

    fun update(context: Context, intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Scales the level to a percent, e.g. level 45 of scale 50 gives 90; a zero scale would
        // divide by zero, so the raw level is used.
        percent = if (scale == 0) level else level * 100 / scale
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val info = BatteryInfo()
        info.level = percent
        info.status = status
        // A full battery counts as charging.
        info.isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        info.health = context.getString(CommonUtils.getHealthStringRes(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)))
        info.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        val df = DecimalFormat("0.0")
        // Voltage comes in millivolts (4123 becomes "4.1") and temperature in tenths of a degree
        // Celsius (312 becomes "31.2"); DecimalFormat uses the default locale, so the separator
        // may be a comma.
        info.voltage = df.format(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f)
        info.temperature = df.format(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f)
        // A fixed figure: 1200 on AC, 700 in every other plug state, unplugged included.
        info.chargeCurrent = if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC) 1200 else 700
        RxBus.getInstance().postSticky(BatteryStateEvent(info))
    }
}
