/*
 * Posts the junk-files notification, arms the auto_check broadcast alarm, and opens the reminder
 * and charging pop-up screens by class name. The single shared instance holds no state, so its
 * methods need no call order and each one works only from the context it is given. Pop-ups are
 * started with FLAG_ACTIVITY_NEW_TASK, which lets them open from a context that is not an
 * activity.
 */
package lib.keepsafe.module.main.notify.storage

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.storage.FileSizeFormatter
import com.cylerix.android.keepsecure.R
import java.util.concurrent.TimeUnit

/** Posts the storage (ROM) notification and arms the next automatic safety check. */
class NotificationHelper private constructor() {

    companion object {
        private val instance = NotificationHelper()

        /** Named, not referenced: the pop-up screens build after this helper. */
        private const val REMINDER_ACTIVITY = "com.cylerix.android.keepsafe.notification.ui.LocalNotificationActivity"

        @JvmStatic
        fun getInstance(): NotificationHelper = instance
    }

    /** ROM notification (id 102); isTotal says whether size is the whole junk total or the SD-card part. */
    fun showRomNotification(context: Context?, isTotal: Boolean, size: Long) {
        // A null context posts nothing and returns silently.
        val ctx = context ?: return
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel whose id already exists leaves that
        // channel in place, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("channel_id_global_low",
                ctx.getString(R.string.Notification_Catalog_Important), NotificationManager.IMPORTANCE_LOW))
        }
        // getLaunchIntentForPackage returns null when the app has no launcher activity. The empty
        // Intent used then still carries the two extras.
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: Intent()
        launch.putExtra("intent_param_mode", 36).putExtra("intent_param_from", 24)
        // Request code 102 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. Notify id 102 replaces any earlier one, so at most one ROM notification shows at
        // a time.
        val builder = NotificationCompat.Builder(ctx, "channel_id_global_low")
            .setSmallIcon(R.drawable.ic_notification_small_trash)
            .setContentTitle(ctx.getString(R.string.NewPush_JunkFilesPush))
            .setContentText(FileSizeFormatter.convertStorage(size))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(ctx, 102, launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        manager.notify(102, builder.build())
    }

    /** Arms the "auto_check" broadcast (AlarmReceiver) in the given number of minutes. */
    fun scheduleCheck(context: Context, minutes: Int) {
        // setPackage limits delivery of the broadcast to this app.
        val intent = Intent("auto_check").setPackage(context.packageName)
        // The fixed request code 0 and the same action match the PendingIntent of any earlier
        // call. AlarmManager.set then replaces the pending alarm instead of adding a second one.
        val operation = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC counts wall-clock time and does not wake the device. For example, minutes = 30 gives
        // now + 1,800,000 ms, or the first wake after that.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes.toLong()), operation)
    }

    /** Opens the reminder pop-up (LocalNotificationActivity) for a reminder type. */
    fun showNotification(context: Context, reminderType: Int) {
        context.startActivity(Intent().setClassName(context, REMINDER_ACTIVITY)
            .putExtra("reminder_type", reminderType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The data-usage reminder (type 8): bytes used today, or this month. */
    fun showFlowNotification(context: Context, isMonth: Boolean, size: Long) {
        context.startActivity(Intent().setClassName(context, REMINDER_ACTIVITY)
            .putExtra("reminder_type", 8).putExtra("isMonth", isMonth).putExtra("flowSize", size)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Opens the charging pop-up, also with NEW_TASK, because the context may not be an activity.
     */
    fun showChargeNotification(context: Context) {
        context.startActivity(Intent().setClassName(context, "com.cylerix.android.keepsafe.notification.ui.BatteryChargeNotifyActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
