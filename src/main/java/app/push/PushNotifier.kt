/*
 * Builds custom-layout push notifications and posts them. buildLevelNotification is the entry
 * point. It points the click intent at PendingIntentReceiver and, for each recognised level,
 * records a show event and adds click-event extras. It then hands the work to one of two builders:
 * the pop-up builder for HIGHEST when pop-ups are allowed, or the RemoteViews builder otherwise.
 * The RemoteViews builder picks a heads-up channel for HIGH and a sound or silent channel for the
 * rest. Every build re-registers its channel on API 26+, and the caller posts the result through
 * showNotification.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.cylerix.android.keepsafe.push2.PendingIntentReceiver
import com.cylerix.android.keepsafe.push2.PushStyleLevelManager
import com.cylerix.android.keepsafe.ui.SplashActivity
import com.cylerix.android.keepsecure.R
import com.syvitia.libs.statistics.CoreEvents

import app.base.AppContextHolder
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.L
import app.ads.interstitial.RequestCodeGenerator

/**
 * 推送通知栏工具类
 */
object PushNotifier {


    /**
     * 是否允许顶部弹窗通知
     */
    fun isPopPushAllowed(): Boolean {
        // Both conditions must hold: no restriction, and an SDK strictly above P, so API 29 or
        // later.
        return !AppUtils2.isPopPushRestricted() && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
    }

    fun buildLevelNotification(
        context: Context,
        style: Int,
        title: CharSequence?,
        content: CharSequence?,
        state: String?,
        iconRes: Int,
        largeIcon: Bitmap?,
        smallIcon: Int,
        clickIntent: Intent?,
        deleteIntent: PendingIntent?,
        @DrawableRes stateDrawableRes: Int?,
        level: Int?,
        pushId: String?
    ): NotificationCompat.Builder {
        // A supplied intent is changed in place, not copied. Its action and class are overwritten,
        // and the flags assignment replaces any flags it already had.
        val realClickIntent = clickIntent ?: Intent()
        realClickIntent.apply {
            action = "com.cylerix.android.keepsafe.action.PendingIntentReceiver"
            setClass(context, PendingIntentReceiver::class.java)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // hasSound stays false unless a branch below sets it, so LOW, null and unmatched levels
        // all end on the silent channel.
        var hasSound = false                   //是否发出声音
        // Differs from level only when HIGHEST falls back, so the RemoteViews builder then takes
        // the heads-up path.
        var levelOfShow = level

        /**
         * LOW -> 普通Push且不发出声音
         * MEDIUM -> 普通Push且发出声音
         * HIGH -> Banner Push且发出声音
         * HIGHEST -> 顶部弹窗，不允许时降为 HIGH
         */
        if (level == PushStyleLevelManager.LEVEL.LOW.ordinal) {  //静默Push
            //统计上报
            CoreEvents.pushShow(pushId)
            // The extras must go in before createClickPendingIntent runs, because that
            // PendingIntent is immutable and cannot be filled in later.
            realClickIntent.apply {
                putExtra("KEY_EXTRA_EVENT_KEY_STR", "Push_Click")
                putExtra("KEY_EXTRA_EVENT_VALUE_STR", pushId)
            }
            L.log("push_new", "使用普通Push样式且不发出声音")
        }
        // Levels are compared with enum ordinals, so the caller must pass the ordinal, not some
        // other code. MEDIUM differs from LOW only in turning sound on.
        if (level == PushStyleLevelManager.LEVEL.MEDIUM.ordinal) {  //中等
            //统计上报
            CoreEvents.pushShow(pushId)
            realClickIntent.apply {
                putExtra("KEY_EXTRA_EVENT_KEY_STR", "Push_Click")
                putExtra("KEY_EXTRA_EVENT_VALUE_STR", pushId)
            }
            L.log("push_new", "使用普通Push样式且发出声音")
            hasSound = true
        }
        // HIGH also turns sound on. The heads-up look comes later from levelOfShow, not from this
        // block.
        if (level == PushStyleLevelManager.LEVEL.HIGH.ordinal) {  //高
            //统计上报
            CoreEvents.pushShow(pushId)
            realClickIntent.apply {
                putExtra("KEY_EXTRA_EVENT_KEY_STR", "Push_Click")
                putExtra("KEY_EXTRA_EVENT_VALUE_STR", pushId)
            }
            L.log("push_new", "使用Banner_Push样式且发出声音")
            hasSound = true
        }
        if (level == PushStyleLevelManager.LEVEL.HIGHEST.ordinal) {  //最高
            //统计上报
            if (isPopPushAllowed()) {
                // The show event and extras are repeated here because this branch returns early
                // and skips the common build below.
                CoreEvents.pushShow(pushId)
                realClickIntent.apply {
                    putExtra("KEY_EXTRA_EVENT_KEY_STR", "Push_Click")
                    putExtra("KEY_EXTRA_EVENT_VALUE_STR", pushId)
                }
                L.log("push_new", "顶部弹窗")
                // The click intent is wired to the layout's main view inside
                // buildCommonPopNotification, and hasSound is never passed there; sound comes from
                // that builder's high-importance channel.
                return buildCommonPopNotification(context, style, title, content, state
                    , iconRes, largeIcon, smallIcon,
                    createClickPendingIntent(context, realClickIntent),
                    deleteIntent, stateDrawableRes)
            } else {
                L.log("push_new", "最高等级，但不允许usePopPush，如小米机子等")
                // This downgrade is what makes buildRemoteViewNotification choose
                // buildHeadsUpNotification. Without it the fallback would use the ordinary sound
                // channel.
                levelOfShow = PushStyleLevelManager.LEVEL.HIGH.ordinal
                //统计上报
                CoreEvents.pushShow(pushId)
                realClickIntent.apply {
                    putExtra("KEY_EXTRA_EVENT_KEY_STR", "Push_Click")
                    putExtra("KEY_EXTRA_EVENT_VALUE_STR", pushId)
                }
                L.log("push_new", "降低高等级来：使用Banner_Push样式且发出声音")
                // 有声效果
                hasSound = true
            }
        }
        // A null or unmatched level reaches this point with no show event and no click extras.
        // level 0 or null builds a silent notification on "channel_id_global_low".
        return buildRemoteViewNotification(
            style, context, largeIcon, iconRes, title, content, stateDrawableRes, state, smallIcon, hasSound,
            createClickPendingIntent(context, realClickIntent),
            deleteIntent, levelOfShow)
    }

    /**
     * 样式RemoteView
     */
    fun buildRemoteViewNotification(
        style: Int,
        context: Context
        , bigIcon: Bitmap?
        , bigIconRes: Int
        , title: CharSequence?
        , content: CharSequence?
        , @DrawableRes contentRes: Int?
        , contentRight: String?
        , smallIcon: Int
        , hasSound: Boolean
        , clickIntent: PendingIntent
        , deleteIntent: PendingIntent?
        , level: Int? = 0
    ): NotificationCompat.Builder {
        // Only style 1 selects the first layout; any other value, including 0, gets layout 2.
        val notificationView = if (style == 1) {
            RemoteViews(context.packageName, R.layout.remoteview_style_1)
        } else {
            RemoteViews(context.packageName, R.layout.remoteview_style_2)
        }
        // A bitmap wins over a resource id. A resource id of 0 means no icon, so the icon view is
        // hidden.
        if (bigIcon != null) {  //图片
            notificationView.setViewVisibility(R.id.iv_icon, View.VISIBLE)
            notificationView.setImageViewBitmap(R.id.iv_icon, bigIcon)
        } else {
            if (bigIconRes != 0) {
                notificationView.setViewVisibility(R.id.iv_icon, View.VISIBLE)
                notificationView.setImageViewResource(R.id.iv_icon, bigIconRes)
            } else {
                notificationView.setViewVisibility(R.id.iv_icon, View.GONE)
            }
        }
        // TextUtils.isEmpty is true for both null and "", so either one hides the view.
        if (TextUtils.isEmpty(title)) {
            notificationView.setViewVisibility(R.id.tv_title, View.GONE)
        } else {
            notificationView.setViewVisibility(R.id.tv_title, View.VISIBLE)
            notificationView.setTextViewText(R.id.tv_title, title)
        }
        if (TextUtils.isEmpty(content)) {
            notificationView.setViewVisibility(R.id.tv_content, View.GONE)
        } else {
            notificationView.setViewVisibility(R.id.tv_content, View.VISIBLE)
            // The start drawable is applied only when content is non-empty, because otherwise the
            // whole view is hidden.
            if (contentRes != null) {
                notificationView.setTextViewCompoundDrawablesRelative(R.id.tv_content, contentRes, 0, 0, 0)
            }
            notificationView.setTextViewText(R.id.tv_content, content)
        }
        if (TextUtils.isEmpty(contentRight)) {
            notificationView.setViewVisibility(R.id.tv_state, View.GONE)
        } else {
            notificationView.setViewVisibility(R.id.tv_state, View.VISIBLE)
            notificationView.setTextViewText(R.id.tv_state, contentRight)
        }
        // Only HIGH becomes heads-up. hasSound is ignored on this path because the heads-up
        // defaults always include sound. The default level 0 falls through to the channel builder.
        if (level != null && level == PushStyleLevelManager.LEVEL.HIGH.ordinal) {
            return buildHeadsUpNotification(context, notificationView).setSmallIcon(smallIcon).apply {
                setContentIntent(clickIntent)
                deleteIntent?.let {
                    setDeleteIntent(it)
                }
            }
        }
        // In both branches the content intent is always set, and the delete intent only when it is
        // non-null.
        return buildChannelNotification(context, notificationView, hasSound).setSmallIcon(smallIcon).apply {
            setContentIntent(clickIntent)
            deleteIntent?.let {
                setDeleteIntent(it)
            }
        }
    }

    /**
     * 按是否发声构建普通通知
     */
    fun buildChannelNotification(context: Context, notificationView: RemoteViews?, hasSound: Boolean): NotificationCompat.Builder {
        val notificationId: String
        val importance: Int
        val priority: Int
        // Example: hasSound=true gives "channel_id_global_mid" with default importance and
        // priority; false gives "channel_id_global_low" with low importance and priority.
        if (hasSound) { //有声
            importance = NotificationManagerCompat.IMPORTANCE_DEFAULT
            priority = NotificationCompat.PRIORITY_DEFAULT
            notificationId = "channel_id_global_mid"
        } else {
            importance = NotificationManagerCompat.IMPORTANCE_LOW
            priority = NotificationCompat.PRIORITY_LOW
            notificationId = "channel_id_global_low"
        }
        val notificationManager = NotificationManagerCompat.from(context)
        val builder = NotificationCompat.Builder(context, notificationId)
            .setContent(notificationView)
        //适配 Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.Notification_Catalog_Important)
            val description = context.getString(R.string.Notification_Catalog_Important_Describe)
            // Every channel gets the same name and description strings. Re-registering an existing
            // id does not raise the importance the channel already has.
            val channel = NotificationChannel(notificationId, name, importance)
            channel.description = description
            channel.setShowBadge(true)
            // On API 26+ sound is governed by the channel's importance, so this builder-level
            // silence only matters for the low channel's settings.
            if (notificationId != "channel_id_global_mid") {
                builder.setSound(null)
            }
            notificationManager.createNotificationChannel(channel)
        } else {//适配 Android 8.0 以下
            // Below API 26 there are no channels, so sound is chosen on the builder: default sound
            // for mid, none for low.
            if (notificationId == "channel_id_global_mid") {
                builder.setDefaults(Notification.DEFAULT_SOUND)
            } else {
                builder.setSound(null)
            }
        }
        // Priority is what ranks and alerts the notification below API 26; on newer versions
        // channel importance takes that role.
        builder.priority = priority
        return builder
    }

    /**
     * 构建悬浮（heads-up）通知
     */
    fun buildHeadsUpNotification(context: Context, notificationView: RemoteViews?): NotificationCompat.Builder {
        // This id is shared with buildCommonPopNotification, which registers it at IMPORTANCE_HIGH
        // rather than MAX. Whichever registers it first fixes the channel's importance.
        val notificationId = "channel_id_global"
        val importance: Int
        val priority: Int
        importance = NotificationManagerCompat.IMPORTANCE_MAX
        priority = NotificationCompat.PRIORITY_MAX
        val notificationManager = NotificationManagerCompat.from(context)
        val builder = NotificationCompat.Builder(context, notificationId)
            .setContent(notificationView)
        //适配 Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = context.getString(R.string.Notification_Catalog_Important)
            val description = context.getString(R.string.Notification_Catalog_Important_Describe)
            val channel = NotificationChannel(notificationId, name, importance)
            channel.description = description
            channel.setShowBadge(true)
            notificationManager.createNotificationChannel(channel)
        }
        // Maximum priority plus the vibrate, sound and lights defaults below are what let it pop
        // up as heads-up before API 26.
        builder.priority = priority
        // The same RemoteViews serves as both the collapsed content and the heads-up content.
        if (notificationView != null) {
            builder.setCustomHeadsUpContentView(notificationView)
        }
        // heads-up，通知闪现一下
        builder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND
            or Notification.DEFAULT_LIGHTS)
        return builder
    }


    /**
     * 自定义弹窗通知
     */
    fun buildCommonPopNotification(context: Context, style: Int,
                                   title: CharSequence?, content: CharSequence?,
                                   state: String?, @DrawableRes iconRes: Int, largeIcon: Bitmap?, smallIcon: Int, clickIntent: PendingIntent?,
                                   deleteIntent: PendingIntent?, stateDrawableRes: Int?): NotificationCompat.Builder {
        val notificationView = RemoteViews(context.packageName, R.layout.remoteview_common_pop_push)
        // Tapping the close image fires deleteIntent, and the main layout fires clickIntent. No
        // content intent is set on the builder, so clicks work only through these views.
        notificationView.setOnClickPendingIntent(R.id.imgClose, deleteIntent)
        notificationView.setOnClickPendingIntent(R.id.layout_main, clickIntent)
        notificationView.setImageViewResource(R.id.iconRes, iconRes)
        // 有内容时标题处显示内容，否则显示标题
        if ((content?.length ?: 0) != 0) {
            notificationView.setTextViewText(R.id.title, content)
        } else {
            notificationView.setTextViewText(R.id.title, title)
        }
        // Set without a check, so a null state leaves that text empty.
        notificationView.setTextViewText(R.id.txvInfo, state)

        val notificationManager = NotificationManagerCompat.from(context)
        //适配 Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.Notification_Catalog_Important)
            val description = context.getString(R.string.Notification_Catalog_Important_Describe)
            // Registered at IMPORTANCE_HIGH under the id the heads-up builder also uses.
            val channel = NotificationChannel("channel_id_global", name, NotificationManagerCompat.IMPORTANCE_HIGH)
            channel.description = description
            notificationManager.createNotificationChannel(channel)
        }
        // The delete intent here also fires when the notification is swiped away, in addition to
        // the close button.
        return NotificationCompat.Builder(context, "channel_id_global")
            .setCustomContentView(notificationView)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSmallIcon(smallIcon)
            .setDeleteIntent(deleteIntent)
    }

    /**
     * 生成通知的点击事件
     */
    fun createClickPendingIntent(context: Context, intent: Intent): PendingIntent {
        // A missing extra reads as 0, which leads to the broadcast path.
        val intentId = intent.getIntExtra("KEY_EXTRA_ID", 0)
        // Strictly above R means API 31 and later. Only ids 1 and 3 are redirected there; both
        // branches are identical.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Android 12 以上，ID 为 1 或 3 时直接启动 SplashActivity
            return if (intentId == 1) {
                // This replaces the PendingIntentReceiver class set earlier, so a tap opens
                // SplashActivity directly. The receiver action and click extras stay on the
                // intent.
                intent.setClass(context, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                PendingIntent.getActivities(
                    context, RequestCodeGenerator.nextRequestCode(),
                    arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else if (intentId == 3) {
                intent.setClass(context, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                PendingIntent.getActivities(
                    context, RequestCodeGenerator.nextRequestCode(),
                    arrayOf(intent), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                // PendingIntents are matched by request code plus action and class, not extras.
                // With FLAG_UPDATE_CURRENT, a repeated request code would overwrite an earlier
                // notification's extras.
                PendingIntent.getBroadcast(
                    context, RequestCodeGenerator.nextRequestCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        }
        // Below API 31 every click, whatever its id, goes through the broadcast receiver.
        return PendingIntent.getBroadcast(context, RequestCodeGenerator.nextRequestCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun randomNotificationId(): Int {
        // Math.random is in [0,1), so the result is 0 to 999. Posting again with an id already on
        // screen replaces that notification.
        return (Math.random() * 1000).toInt()
    }

    /**
     * 发送通知，成功返回 true
     */
    fun showNotification(notificationId: Int, notification: Notification): Boolean {
        // The application context is used, so this needs no Context argument and holds no
        // reference to an Activity.
        val application = AppContextHolder.getInstance().getApplication()
        return try {
            // Any Throwable raised while posting is caught and returned as false, so callers only
            // see the boolean.
            NotificationManagerCompat.from(application).notify(notificationId, notification)
            true
        } catch (e: Throwable) {
            false
        }
    }

}
