/*
 * Builds the single charging notification and posts it under the same id on each call, so it
 * updates in place. Two fields carry state between calls. lastCharging remembers the previous
 * charging flag. chargeNotificationDismissed, set from outside, stops posting until a change from
 * not charging to charging clears it.
 */
package com.cylerix.android.battery.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cylerix.android.battery.R

/**
 * The charging notification (id 20200611) refreshed by BatteryReceiveUtil; a tap opens
 * PowerMsgActivity. Once the user dismisses it, it stays hidden until the next charge starts.
 */
object NewNotificationManager {
    const val CHARGE_NOTIFICATION_ID = 20200611
    private const val CHANNEL_ID = "battery_charge"
    private var chargeNotificationDismissed = false
    private var lastCharging = false

    fun setChargeNotificationDismissed(dismissed: Boolean) {
        chargeNotificationDismissed = dismissed
    }

    fun showBatteryNotification(charging: Boolean, level: Int, current: Int, trickleMinutes: Int, context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only a change from not charging to charging resets the dismissal. A sequence false then
        // true clears it, while true then true leaves it in place.
        if (charging && !lastCharging) {
            chargeNotificationDismissed = false
        }
        lastCharging = charging
        if (chargeNotificationDismissed) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it in place, so this runs on every
            // call from Android O on.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.ChargeProtection_Title), NotificationManager.IMPORTANCE_LOW))
        }
        val intent = Intent().setClassName(context, "com.cylerix.android.keepsafe.ui.charge.PowerMsgActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val state = context.getString(if (charging) R.string.ChargeProtection_Charing else R.string.ChargeProtection_Chared)
        // At 100% while charging with a positive countdown, the text shows the minutes; otherwise
        // it shows the level, e.g. 80 gives "80%".
        val text = if (charging && level == 100 && trickleMinutes > 0)
            context.getString(R.string.ChargeProtection_Minutes, trickleMinutes.toString()) else "$level%"
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_clean_logo_notification)
            .setContentTitle(state)
            .setContentText(text)
            .setProgress(100, level, false)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivity(context, CHARGE_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(CHARGE_NOTIFICATION_ID, notification)
    }
}
