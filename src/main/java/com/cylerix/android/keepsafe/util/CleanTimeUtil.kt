/*
 * Helpers that give a whole-hour time zone offset, a last-used label, and whether the current time
 * lies inside an HH:mm window.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.TimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CleanTimeUtil {
    companion object {
        // 获取当前时区偏移量
        fun getTimeZoneOffsetString(): String {
            val c = Calendar.getInstance(Locale.getDefault())
            // Integer division drops partial hours, so +5:30 gives "+5". Daylight saving time is
            // added, and zero gives "0".
            val zoneOff = c.get(Calendar.ZONE_OFFSET) / (60 * 60 * 1000)
            val zoneDst = c.get(Calendar.DST_OFFSET) / (60 * 60 * 1000)
            val zoneTotal = zoneOff + zoneDst
            return if (zoneTotal > 0) {
                "+$zoneTotal"
            } else {
                "$zoneTotal"
            }
        }

        fun getLastUsedString(context: Context, lastUsedTime: Long): String {
            var text = ""
            if (DateUtil.isToday(lastUsedTime)) {
                text = context.getString(R.string.ApplicationReport_LastUsed) + TimeUtil.formatTime(lastUsedTime)
            } else {
                text = context.getString(R.string.ApplicationReport_Used)
            }
            return text
        }

        fun isInTimeRange(start: String, end: String): Boolean {
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            try {
                // Formatting now and parsing it back puts all three times on one date, so only
                // hours and minutes are compared.
                val nowTime = Calendar.getInstance().apply {
                    time = format.parse(format.format(Date())) ?: Date()
                }
                val startTime = Calendar.getInstance().apply {
                    time = format.parse(start) ?: Date()
                }
                val endTime = Calendar.getInstance().apply {
                    time = format.parse(end) ?: Date()
                }

                // A start after end means the window wraps past midnight, so 22:00 to 06:00 holds
                // at 23:00. Both ends are exclusive.
                return if (startTime.after(endTime)) {
                    nowTime.after(startTime) || nowTime.before(endTime)
                } else {
                    nowTime.after(startTime) && nowTime.before(endTime)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An unparseable start or end ends here as false.
            return false
        }
    }
}
