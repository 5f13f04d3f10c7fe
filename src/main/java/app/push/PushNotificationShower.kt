/*
 * Builds a notification through PushNotifier and posts it, but refuses when the display is rotated
 * to landscape or PushSessionHelper reports the screen locked. The caller's intent is tagged with
 * the notification type before the builder sees it. The current push style level is read before
 * building, and it is written back and committed only after a successful post. The remaining
 * helpers build extras-only intents for the tap action and a one-shot broadcast PendingIntent for
 * the cancel action.
 */
package app.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Surface
import android.view.WindowManager
import com.pelrivik.android.base.utils.L
import com.cylerix.android.keepsafe.push2.CancelNotificationReceiver
import com.cylerix.android.keepsafe.push2.PushStyleLevelManager

/**
 * 展示通知到通知栏的类
 */
object PushNotificationShower {
    /**
     * Returns true only when the notification was posted; a landscape display, a locked screen or
     * a failed PushNotifier.showNotification all give false. The default cancelIntent is built
     * fresh on each call from the context and type passed in.
     */
    @JvmOverloads
    fun showNotification(
        type: Int, context: Context, layoutRid: Int, title: CharSequence?,
        text: CharSequence?, channelId: String?, priority: Int, largeIconBitmap: Bitmap?,
        smallIconRid: Int, extraIntent: Intent?,
        cancelIntent: PendingIntent? = buildCancelIntent(context, type),
        progress: Int? = null, style: String? = null
    ): Boolean {
        L.debug("push_new", "PushNotificationShowManager.showNotification 触发")
        // Both checks run before anything is built, so a blocked call creates no intent,
        // notification or PendingIntent.
        if (isLandscape(context)) {
            L.debug("push_new", "push基本原则：当前是横屏挡住了")
            return false
        }
        if (PushSessionHelper.isScreenLocked()) {
            L.debug("push_new", "push基本原则：挡住了")
            return false
        }
        val pushLevel = PushStyleLevelManager.getInstance().pushShowStyleLevel
        // A supplied intent is changed in place rather than copied, so the caller's Intent object
        // keeps the KEY_NOTIFY_ID extra afterwards.
        val finalIntent = extraIntent ?: Intent()
        finalIntent.putExtra("KEY_NOTIFY_ID", type)
        val builder = PushNotifier.buildLevelNotification(
            context, layoutRid, title, text, channelId,
            priority, largeIconBitmap, smallIconRid, finalIntent, cancelIntent,
            progress, pushLevel.ordinal, style
        )
        val notification = builder.build()
        // OR keeps any flags the builder already set and adds auto-cancel, which removes the
        // notification when the user taps it.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        if (PushNotifier.showNotification(type, notification)) {
            PushSessionHelper.onShown()
            // The level read before building is stored again and committed here, so the store is
            // written only on successful posts.
            PushStyleLevelManager.getInstance().pushShowStyleLevel = pushLevel
            PushStyleLevelManager.getInstance().commit()
            return true
        }
        return false
    }

    /**
     * Each call gets a request code from randomNotificationId, which keeps PendingIntents for the
     * same receiver and action from replacing one another. FLAG_ONE_SHOT allows the broadcast to
     * fire only once, and FLAG_IMMUTABLE stops the sender from altering its extras.
     */
    private fun buildCancelIntent(context: Context, notifyId: Int): PendingIntent {
        val intent = Intent(context, CancelNotificationReceiver::class.java)
        intent.action = "notification_cancelled"
        intent.putExtra("type", notifyId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getBroadcast(
            context, PushNotifier.randomNotificationId(),
            intent, PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_ONE_SHOT
        )
    }

    @JvmOverloads
    fun buildModeIntent(context: Context, mode: Int, from: Int = 24): Intent {
        val intent = Intent()
        intent.putExtra("KEY_EXTRA_ID", 1)
        intent.putExtra("intent_param_mode", mode)
        intent.putExtra("intent_param_from", from)
        return intent
    }

    /**
     * ROTATION_90 and ROTATION_270 count as landscape. A null display yields a null rotation,
     * which counts as not landscape, and any thrown error also returns false, so notifications are
     * not blocked.
     */
    fun isLandscape(context: Context): Boolean {
        return try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val orientation = display?.rotation
            orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270
        } catch (ignore: Throwable) {
            false
        }
    }

    /**
     * Uses fixed values KEY_EXTRA_ID 3, mode 37 and from 24, and carries the package name under
     * extra_string.
     */
    fun buildPackageIntent(context: Context, pkgName: String): Intent {
        val intent = Intent()
        intent.putExtra("KEY_EXTRA_ID", 3)
        intent.putExtra("intent_param_mode", 37)
        intent.putExtra("intent_param_from", 24)
        intent.putExtra("extra_string", pkgName)
        return intent
    }

    /**
     * 电池 消息推送
     */
    @JvmOverloads
    fun buildPowerIntent(context: Context, powerType: Int): Intent {
        // Uses fixed values mode 8, KEY_EXTRA_ID 1 and from 24, plus the caller's power type.
        val intent = Intent()
        intent.putExtra("KEY_EXTRA_ID", 1)
        intent.putExtra("intent_param_mode", 8)
        intent.putExtra("extra_power_type", powerType)
        intent.putExtra("intent_param_from", 24)
        return intent
    }

    @JvmOverloads
    fun buildDefaultIntent(context: Context, mode: Int): Intent {
        // Same as buildModeIntent with the default from value of 24.
        return buildModeIntent(context, mode)
    }
}
