/*
 * Builds time text for usage reports: a signed whole-hour offset for the default time zone, and a
 * last-used label.
 */
package app.ads.interstitial

import android.content.Context
import com.pelrivik.android.base.utils.TimeUtil
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.util.DateUtil
import java.util.Calendar
import java.util.Locale

class UsageTimeText {

    companion object Helper {
        fun getTimeZoneOffset(): String {
            val tz = Calendar.getInstance(Locale.getDefault())
            val gmtOffset = tz[Calendar.ZONE_OFFSET]
            // Integer division drops the minutes. +5:30 (19,800,000 ms) gives "+5", -3:30 gives
            // "-3", and zero gives "0" with no sign. The returned value comes from ZONE_OFFSET
            // alone.
            val gmtOffsetHour = gmtOffset / (60 * 60 * 1000)
            val dstOffset = tz[Calendar.DST_OFFSET]
            val hour = dstOffset / (60 * 60 * 1000)
            return if (gmtOffsetHour > 0) {
                "+$gmtOffsetHour"
            } else "$gmtOffsetHour"
        }

        fun getLastUsedText(context: Context, time: Long): String {
            // Times from today get the last-used label plus the formatted time. Older ones get the
            // generic label without a time.
            return if (DateUtil.isToday(time)) {
                context.getString(R.string.ApplicationReport_LastUsed) + TimeUtil.formatTime(time)
            } else {
                context.getString(R.string.ApplicationReport_Used)
            }
        }
    }

}
