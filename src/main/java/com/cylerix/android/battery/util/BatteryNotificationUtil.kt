/*
 * Passes a resource id to one optional callback; with none registered, returns false.
 */
package com.cylerix.android.battery.util

object BatteryNotificationUtil {
    var listener: ((resId: Int) -> Boolean)? = null

    fun invokeListener(resId: Int): Boolean {
        return listener?.invoke(resId) ?: false
    }
}
