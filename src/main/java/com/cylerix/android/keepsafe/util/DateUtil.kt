/*
 * Calendar-based date helpers working in the device's default time zone and locale. They compare
 * days by year and day-of-year, build display labels for timestamps, format date strings, and
 * count days since a first-install time read from SPHelper. Each call builds fresh Calendar and
 * SimpleDateFormat instances, so calls share no state.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.SPHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtil {
    companion object {

        /** 1 = January. */
        fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

        /**
         * 格式化显示日期 年前：yyyy-MM-dd 年内：MM-dd 今天 昨天
         */
        fun formatDisplayDate(context: Context, timeStamp: Long): String {
            val cal = Calendar.getInstance()
            val calNow = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            calNow.timeInMillis = System.currentTimeMillis()
            val year = cal.get(Calendar.YEAR)
            val dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR)
            val yearNow = calNow.get(Calendar.YEAR)
            val dayOfTheYearNow = calNow.get(Calendar.DAY_OF_YEAR)
            return when {
                year == yearNow && dayOfTheYear == dayOfTheYearNow -> {
                    context.getString(R.string.Today)
                }
                // Kotlin's && binds tighter than ||, so the second clause handles the year
                // boundary. When today is 1 January, a timestamp on the last day of the previous
                // year also counts as yesterday. That last day is 365, or 366 in a leap year,
                // taken from getActualMaximum on the timestamp's calendar.
                year == yearNow && dayOfTheYear == dayOfTheYearNow - 1
                        || year == yearNow - 1 && dayOfTheYearNow == 1
                        && dayOfTheYear == cal.getActualMaximum(Calendar.DAY_OF_YEAR) -> {
                    context.getString(R.string.Yesterday)
                }
                // Other days of this year, including future ones, show only month and day.
                year == yearNow -> {
                    SimpleDateFormat("MM-dd").format(Date(timeStamp))
                }
                else -> {
                    SimpleDateFormat("yyyy-MM-dd").format(Date(timeStamp))
                }
            }
        }

        fun getCurrentDate(): String {
            return SimpleDateFormat("yyyy-MM-dd").format(Date())
        }

        fun isToday(timeStamp: Long): Boolean {
            val cal = Calendar.getInstance()
            val calNow = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            calNow.timeInMillis = System.currentTimeMillis()
            val year = cal.get(Calendar.YEAR)
            val yearNow = calNow.get(Calendar.YEAR)
            val dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR)
            val dayOfTheYearNow = calNow.get(Calendar.DAY_OF_YEAR)
            return year == yearNow && dayOfTheYear == dayOfTheYearNow
        }

        fun getInstallDays(): Int {
            // Without a stored install time the current time is used, so the count comes out as 1.
            val firstInstallTime = SPHelper.getInstance().getLong("first_install_time_key", System.currentTimeMillis())
            val end = Calendar.getInstance()
            end.time = Date() // 当前时间
            // Measuring to 23:59:59 today makes an install earlier today count as one whole day.
            // For example, installed yesterday at 10:00 and asked today at 09:00, the gap to
            // 23:59:59 is about 38 hours. That divides down to 1, and adding 1 gives 2.
            end.set(Calendar.HOUR_OF_DAY, 23)
            end.set(Calendar.MINUTE, 59)
            end.set(Calendar.SECOND, 59)
            val days = (end.timeInMillis - firstInstallTime) / (1000 * 60 * 60 * 24) + 1
            return days.toInt()
        }

        /**
         * Compares calendar days in the default time zone, so 23:59 and 00:01 the next morning
         * differ though only two minutes apart.
         */
        fun isSameDay(time1: Long, time2: Long): Boolean {
            val cal1 = Calendar.getInstance()
            val cal2 = Calendar.getInstance()
            cal1.timeInMillis = time1
            cal2.timeInMillis = time2
            val year1 = cal1.get(Calendar.YEAR)
            val year2 = cal2.get(Calendar.YEAR)
            val dayOfTheYear1 = cal1.get(Calendar.DAY_OF_YEAR)
            val dayOfTheYear2 = cal2.get(Calendar.DAY_OF_YEAR)
            return year1 == year2 && dayOfTheYear1 == dayOfTheYear2
        }

        /** True between 8:00 and 22:00, the hours in which reminders count for the day. */
        fun isInNotifyPeriod(): Boolean = CleanTimeUtil.isInTimeRange("8:00", "22:00")

        /** Today's date as yyyy-MM-dd, in the default time zone. */
        fun getTodayDate(): String = SimpleDateFormat("yyyy-MM-dd").format(Date())
    }
}
