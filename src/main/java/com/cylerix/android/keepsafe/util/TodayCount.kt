/*
 * Gson-stored pair of a date string and that day's MainActivity open count.
 */
package com.cylerix.android.keepsafe.util

data class TodayCount(var today: String?, var count: Int?) {
    override fun toString(): String {
        return "TodayCount(today=$today, count=$count)"
    }
}
