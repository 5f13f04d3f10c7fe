/*
 * Central notification coordinator: a single shared instance plus companion state decide when and
 * how the app posts, refreshes and cancels its notifications, each keyed by a fixed integer id
 * that posting and cancelling must agree on. Companion helpers mostly forward to the instance; the
 * reminder helpers build their texts and pass through showReminder, which checks the install-age
 * block from isBlocked and then posts notification 102 with a dismiss broadcast.
 * OnNotificationActionReceiver handles those broadcasts: it stores dismiss times and guide or
 * remain flags in KeyValueStore and hides remoteConfig. currentType records what notification 101
 * shows, so type-keyed refresh and cancel calls act only when it matches. Storage checks compare
 * byte counts against megabyte limits before ROM alerts or notifications are triggered.
 */
package com.cylerix.android.keepsafe.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import android.util.ArrayMap
import com.cylerix.android.battery.data.NewNotificationManager
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.data.ThreatInfo
import com.cylerix.android.keepsafe.notification.ui.AppVirusNoticeDialog
import com.cylerix.android.keepsafe.notification.ui.WifiErrorDialog
import com.cylerix.android.keepsafe.ui.SplashActivity
import com.cylerix.android.keepsecure.R
import com.syvitia.libs.statistics.CoreEvents
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.model.StorageSize
import app.analytics.EventTracker
import app.base.AppContextHolder
import app.storage.FileSizeFormatter
import app.storage.KeyValueStore
import app.config.AppCache2
import com.cylerix.android.keepsafe.manager.CpuTempManager
import lib.keepsafe.module.main.notify.stats.ScanStatus
import app.safe.core.main.notify.policy.StatisticsHelper
import lib.keepsafe.module.main.notify.storage.NotificationHelper
import app.push.PushNotificationShower
import app.push.PushNotifier
import app.cache.registry.ApkManager
import app.ads.interstitial.AbTestManager
import lib.keepsafe.module.main.util.RemoteConfig
import lib.keepsafe.module.main.util.RemoteViewBuilder
import app.ads.interstitial.RequestCodeGenerator
import app.ads.interstitial.RetryConfig
import app.ads.interstitial.SizeFormatter
import lib.keepsafe.module.main.util.StorageSizeCalculator
import com.cylerix.android.keepsafe.util.ToastUtils
import java.util.Locale
import kotlin.math.abs

/**
 * Instance methods act on the app's notifications by literal ids (101, 102, 103, 104, 105, 107,
 * 108 and others in the receiver). Because all mutable state lives in the companion, it is shared
 * across the whole process.
 */
class RemoteViewManager {
    companion object {
        /**
         * Companion wrappers and the receiver call through this instance, so they all work on the
         * same companion state.
         */
        val instance = RemoteViewManager()

        @JvmStatic
        fun logEvent(eventName: String) {
        }

        private val remoteViewGetter by lazy { RemoteViewBuilder() }

        /**
         * Maps a notification id to the last time isBlocked tracked a block for it, so each id
         * sends Push_Blocked at most once per second.
         */
        val lastPushTimes = ArrayMap<Int, Long>()

        /**
         * Starts with 101 and SPEED_UP; the receiver turns its visibility off when one of the five
         * reminder types is swiped away.
         */
        var remoteConfig: RemoteConfig = RemoteConfig(101, RemoteType.SPEED_UP, false, false)
        /**
         * The type notification 101 currently shows. While it is null, every type comparison
         * fails, so updates and cancels keyed by type do nothing.
         */
        var currentType: RemoteType? = null
        /**
         * Read and edited by removeSecurityByType; while it is null, removal is skipped.
         */
        var securities: ArrayList<Security>? = null

        @JvmField
        var romAlertEnabled: Boolean? = null

        @JvmField
        var wifiGuideShown = false

        /** Null until SafeApplication checks the camera torch; then whether it has none. */
        @JvmField
        var torchUnsupported: Boolean? = null

        /**
         * Only a SPEED_UP notification 101 is rebuilt; for any other current type the call has no
         * effect.
         */
        fun updateRamPercent(percent: Int) {
            if (currentType == RemoteType.SPEED_UP) instance.refreshNotification(101)
        }

        /** The notification and the widget read the size from TrashCleanGlobalManager themselves. */
        fun updateTrashSize(size: Long, hasWidget: Boolean) {
        }

        /**
         * Same gate as updateRamPercent, but for TRASH.
         */
        fun updateNotificationTrashSize(size: Long) {
            if (currentType == RemoteType.TRASH) instance.refreshNotification(101)
        }

        /**
         * Cancels 101 only if removeType equals currentType.
         */
        fun cancelRemoteNotification(removeType: RemoteType) = instance.cancelRemoteNotification(removeType)

        /** Refreshes notification 101 when the given type is the one it shows. */
        fun updateRemoteView(type: RemoteType) {
            if (currentType == type) instance.refreshNotification(101)
        }

        /**
         * Alias that takes the same path as updateRamPercent.
         */
        fun updateRamUsage(percent: Int) = updateRamPercent(percent)

        /** The mask is the notification id; it is enabled outside its first-install block window. */
        fun isEnabled(id: Int): Boolean = !instance.isBlocked(id)

        fun buildNotification(ramPercent: Int, month: Int): Notification? = instance.buildNotification()

        /**
         * Same result as isBlocked, so it is always the inverse of isEnabled. Either call may
         * record a Push_Blocked event.
         */
        fun shouldSkipNotification(id: Int): Boolean = instance.isBlocked(id)

        fun showWifiErrorDialog(notificationId: Int?, content: String?) = instance.showWifiErrorDialog(notificationId, content)

        fun cancelNotification(id: Int) = instance.cancelNotification(id)

        fun buildEmptyNotification(adOnly: Boolean): Notification? = instance.buildEmptyNotification(adOnly)

        /** Smart reminders (LocalNotificationDispatcher): daily = the once-a-day evening reminder of that type. */
        fun showRomNotification(size: StorageSize, daily: Boolean) {
            // Formats with Locale.ENGLISH so the decimal separator is always a dot. A value of
            // 1.26 with unit "GB" becomes "1.3GB". The reminder opens launch mode 4.
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_rom", 4, app.getString(R.string.NewPush_JunkFilesPush),
                String.format(Locale.ENGLISH, "%.1f", size.value) + size.unit, app.getString(R.string.NewPush_JunkFilesPush3), daily)
        }

        /**
         * The percent is put into the text as, for example, 85 -> "85%". The reminder uses
         * type_ram and launch mode 2.
         */
        fun showRamNotification(percent: Int, daily: Boolean) {
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_ram", 2, app.getString(R.string.NewPush_PhoneboostPush1),
                app.getString(R.string.NewPush_PhoneboostPush2, "$percent%"), app.getString(R.string.NewPush_PhoneboostPush3), daily)
        }

        /**
         * The CPU temperature is read at call time and shown with a °C suffix. Because daily is
         * false, only the type-less show time is stored.
         */
        fun showCpuNotification() {
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_cpu", 7, app.getString(R.string.NewPush_CPUPush2),
                app.getString(R.string.NewPush_CPUPush1, "${CpuTempManager.getCpuTemperature()}°C"), app.getString(R.string.NewPush_CPUPush5), false)
        }

        /**
         * Uses the type_battery key and launch mode 8, and is never daily.
         */
        fun showBatteryNotification(temperature: Int) {
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_battery", 8, app.getString(R.string.NewPush_BatteryPush4),
                app.getString(R.string.NewPush_BatteryPush6), app.getString(R.string.NewPush_BatteryPush2), false)
        }

        /**
         * Daily, so it also stores last_auto_check_notification_show_time_type_safe.
         */
        fun showSafeNotification() {
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_safe", 3, app.getString(R.string.homepage_txt_safety2),
                app.getString(R.string.homepage_txt_safety2), app.getString(R.string.Safety_Content1), true)
        }

        /** FileObsService: risky files were found in new downloads. */
        fun showRiskFileNotification() {
            // Shares type_safe and mode 3 with showSafeNotification. Because it is not daily, it
            // leaves the per-type show time untouched and updates only the type-less one.
            val app = AppContextHolder.getInstance().application ?: return
            showReminder("type_safe", 3, app.getString(R.string.Safety_Content1),
                app.getString(R.string.homepage_txt_safety2), app.getString(R.string.Safety_Content1), false)
        }

        /**
         * Posts reminder 102 that opens the feature's launch mode; swiping it away sends the
         * dismiss action with the type. Stores the show time for all types and, when daily, for the type.
         */
        private fun showReminder(type: String, mode: Int, title: String, text: String, button: String, daily: Boolean) {
            // Checked first, so while 102 is blocked nothing is built, posted or recorded.
            if (instance.isBlocked(102)) return
            val app = AppContextHolder.getInstance().application ?: return
            // setPackage keeps the dismiss broadcast inside this app. The type extra becomes the
            // suffix of the dismissed-time key in the receiver.
            val dismiss = Intent(OnNotificationActionReceiver.dismissAction).setPackage(app.packageName).putExtra("type", type)
            // A new request code for each post keeps every reminder's PendingIntent separate.
            // Otherwise FLAG_UPDATE_CURRENT would overwrite the type extra of an earlier one.
            val cancelIntent = PendingIntent.getBroadcast(app, RequestCodeGenerator.nextRequestCode(), dismiss,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // All reminders post under id 102, so a new reminder replaces one that is still
            // showing.
            val shown = PushNotificationShower.showNotification(102, app, 1, title, text, button, R.drawable.home_ic_security1,
                null, R.drawable.ic_notification_small_trash, PushNotificationShower.buildModeIntent(app, mode), cancelIntent)
            // When the post fails, the stored show times stay as they were.
            if (!shown) return
            val now = System.currentTimeMillis()
            SPHelper.getInstance().putLong("last_auto_check_notification_show_time_no_type", now)
            if (daily) SPHelper.getInstance().putLong("last_auto_check_notification_show_time_$type", now)
        }
    }

    /**
     * Returns 0 when no clean time has been stored.
     */
    val romCleanTime: Long
        get() = KeyValueStore.getInstance().getLong("rom_clan_time", 0)

    /**
     * Id 100 is never blocked. Any other id is blocked while the time since first install is
     * shorter than the A/B interval in minutes; an interval of 0 turns blocking off. Example: with
     * an interval of 30 minutes the window is 1,800,000 ms, so an app installed 10 minutes ago is
     * blocked and one installed 40 minutes ago is not.
     */
    fun isBlocked(id: Int): Boolean {
        var minutes = if (id == 100) 0 else AbTestManager.PlacementFlags.intervalMinutes()
        // 首次安装时间之内，屏蔽push总开关
        if (minutes == 0) {
            return false
        }

        // If no install time is stored, the default 0 makes the elapsed time the whole epoch time,
        // so nothing is blocked.
        var firstInstallTime = KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0)
        val blocked = System.currentTimeMillis() - firstInstallTime < minutes * 60 * 1000
        // 小于1秒只记录一次，容错值
        if (blocked && System.currentTimeMillis() - (lastPushTimes[id] ?: 0L) > 1000) {
            lastPushTimes[id] = System.currentTimeMillis()
            EventTracker.track("Push_Blocked")
        }

        return blocked
    }

    fun scanActiveNotifications(remainCount: Int) {
        // Returns early while notification 101 is inside its block window.
        if (isBlocked(101)) {
            return
        }
        val mNotifyMgr = AppContextHolder.getInstance()
            .application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notifications: Array<StatusBarNotification> = mNotifyMgr.activeNotifications
            for (i in notifications) {
                val id = i.id
            }
        }
    }

    fun refreshNotification(flags: Int) {
        val notification = buildNotification()
    }

    /**
     * Removes notification 103 unconditionally.
     */
    fun cancelCleanNotification() {
        val contentMgr =
            AppContextHolder.getInstance().application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        contentMgr.cancel(103)
    }

    /**
     * Goes through buildEmptyNotification with adOnly set to false.
     */
    fun buildNotification(): Notification? {
        return buildEmptyNotification(false)
    }

    fun buildEmptyNotification(adOnly: Boolean): Notification? {
        return null
    }

    /**
     * Cancels id 102, the same id showReminder uses, so this also removes any reminder that is
     * showing. Does nothing when no application is available.
     */
    fun cancelRomNotification() {
        val application = AppContextHolder.getInstance().application ?: return
        val contentMgr =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        contentMgr.cancel(102)
    }

    /**
     * Converts the byte count to an amount and unit. When no alert is needed, showRomAlert
     * receives an empty string; otherwise it receives the formatted size with its unit.
     */
    fun updateRomNotification(size: Long, justInstalled: Boolean) {
        val formatter = FileSizeFormatter.toMeasurement(size)
        val deviceSize = SizeFormatter.format(formatter.amount)
        val needAlert = isRomAlertNeeded(size, justInstalled)
        if (!needAlert) {
            L.b("checkAndUpdateRemoteStatusNotification 3,小于100mb")
            showRomAlert("")
            return
        }
        L.b("checkAndUpdateRemoteStatusNotification  2： " + deviceSize + formatter.unit)
        val content = SizeFormatter.format(formatter.amount, formatter.unit)
        showRomAlert(content)
    }

    /**
     * Used bytes = size minus the registry's free bytes. Right after an install, only
     * recentInstallLimitMb applies. Otherwise the alert is needed if used bytes exceed romLimitMb,
     * or if getRomStorage's third value divided by its first is at most romPercentLimit percent.
     * Example: with a limit of 10, a third of 5 GB over a first of 64 GB gives 0.078 <= 0.10, so
     * the result is true.
     */
    fun isRomAlertNeeded(size: Long, justInstalled: Boolean): Boolean {
        val deviceUsedSize: Long =
            size - ApkManager.getRegistry().freeBytes
        val res = FileSizeFormatter.getRomStorage()
        // The 1048576L factor turns megabytes into bytes in Long arithmetic, so large limits do
        // not overflow Int.
        return if (justInstalled) deviceUsedSize > RetryConfig.recentInstallLimitMb * 1048576L else ((deviceUsedSize
            > RetryConfig.romLimitMb * 1048576L) || (res.third.toDouble()
            / res.first.toDouble()
            <= RetryConfig.romPercentLimit.toDouble() / 100.0))
    }

    fun showRomAlert(romAlertContent: String) {
        buildNotification()
    }

    /**
     * Only queries id 107 with no cancel ids. When 107 is active it is cancelled and the guide
     * flag is set to true, the same flag the receiver sets when the guide is swiped away.
     */
    fun showWifiGuideNotification() {
        val isShow = cancelIfShowing(107)
        L.b(" wifi引导通知 isShow: $isShow")
        if (!isShow) {
            return
        }
        L.b(" wifi引导通知 WIFI断开连接自动取消")
        cancelNotification(107)

        KeyValueStore.getInstance().putBooleanMmkv("is_show_guide_wifi_notification", true)
    }

    /**
     * 展示应用病毒提示框
     */
    fun showVirusNotice(
        ct: Context,
        packageName: String,
        appName: String,
        threatInfo: ThreatInfo
    ) {
        // The event name depends on whether the threat is an installed application or a downloaded
        // file. The dialog opens in either case.
        if (threatInfo.isApplication()) {
            StatisticsHelper.record("Install_VirusApp")
        } else {
            StatisticsHelper.record("Download_VirusFiles")
        }
        AppVirusNoticeDialog.show(ct, appName, packageName, threatInfo)
    }

    fun showAutoCleanNotification(size: Long) {
        val application = AppContextHolder.getInstance().application
        // Mode 127 with the default from value 24 is the splash launch used when the notification
        // is tapped.
        val cleanPendingIntent = buildSplashIntent(127)
        //显示文件大小
        val formatter = FileSizeFormatter.toMeasurement(size)
        // Example: an amount of 1.46 with unit "GB" gives "1.5GB", and the dot is kept by
        // Locale.ENGLISH.
        val content = String.format(Locale.ENGLISH, "%.1f", formatter.amount) + formatter.unit
        val remoteViewBuilder = PushNotifier.buildRemoteViewNotification(
            0,
            application,
            null,
            R.drawable.auto_trash_clean_push_icon,
            application.getString(R.string.AutoClean_content1),
            application.getString(R.string.AutoClean_content2, content),
            null,
            application.getString(R.string.Home_WhatsAppArrangement_View),
            R.drawable.ic_notification_small_trash,
            true,
            cleanPendingIntent,
            null
        )
        val notification: Notification = remoteViewBuilder.build()
        // Set after build, so the notification always disappears when tapped, whatever the builder
        // set.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        CoreEvents.pushShow("Auto_Clean")
        // Posted as id 108; a later auto-clean notice replaces it.
        PushNotifier.showNotification(108, notification)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the splash start from the application context, outside any
     * activity task. A fresh request code keeps the mode and from extras of earlier PendingIntents
     * from being overwritten by FLAG_UPDATE_CURRENT.
     */
    fun buildSplashIntent(mode: Int, from: Int = 24): PendingIntent {
        val context = AppContextHolder.getInstance().application
        val intent = Intent(context, SplashActivity::class.java)
        intent.putExtra("intent_param_mode", mode)
        intent.putExtra("intent_param_from", from)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            context,
            RequestCodeGenerator.nextRequestCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The argument is used directly as the notification id to cancel.
     */
    fun cancelNotification(flags: Int) {
        val context =
            AppContextHolder.getInstance().application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        context.cancel(flags)
    }

    /**
     * Cancels 101 only when it shows removeType; currentType itself stays as it was.
     */
    fun cancelRemoteNotification(removeType: RemoteType) {
        if (currentType != removeType) {
            return
        }
        val context =
            AppContextHolder.getInstance().application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        context.cancel(101)
    }

    fun showBatteryNotification(curBattery: Int, changeLevel: Int) {
        // A stored opt-out or an unsupported report from CpuTempManager stops the notification
        // before any text is built.
        if (KeyValueStore.getInstance()
                .getBoolean("BATTERY_ERROR_NO_LONGER_REMAIN", false)
        ) return
        if (CpuTempManager.isUnsupported()) {
            return
        }
        val application = AppContextHolder.getInstance().application ?: return
        val title = application.getString(R.string.Powerconsumption_Content3)
        // Example: curBattery 40 and changeLevel -12 give "40" and "12%", because abs drops the
        // sign.
        val message = application.getString(
            R.string.Powerconsumption_Content1,
            curBattery.toString(),
            abs(changeLevel).toString() + "%"
        )
        val buttonText = application.getString(R.string.PowerSaving_Save_Now)
        var action = -1
        // An exact match with the low level picks action 1 and style Battery10, and a match with
        // the mid level picks action 2 and style Battery30. Any other level keeps action -1 and an
        // empty style. The low check runs first, so if both levels are equal the low branch wins.
        val from = when {
            RetryConfig.batteryLow().level() == curBattery -> {
                action = 1
                "Battery10"
            }

            RetryConfig.batteryMid().level() == curBattery -> {
                action = 2
                "Battery30"
            }

            else -> {
                ""
            }
        }
        val intent = PushNotificationShower.buildPowerIntent(application, action)
        // Posted as id 104.
        PushNotificationShower.showNotification(
            104,
            application,
            1,
            title,
            message,
            buttonText,
            R.drawable.bow_battery_push_icon,
            null,
            R.drawable.home_ic_security1,
            intent,
            style = from
        )

    }

    fun showWifiErrorDialog(notificationId: Int?, content: String?) {
        try {
            // When the crash flag is stored, no event is recorded and no notification is shown.
            if (KeyValueStore.getInstance().getBoolean("has_remote_service_crash", false)) {
                return
            }
            val application = AppContextHolder.getInstance().application
            // The same event name goes to recordDanger during a scan and to record otherwise.
            if (ScanStatus.isScanning()) {
                StatisticsHelper.recordDanger("Wifi_Connect_Danger")
            } else {
                StatisticsHelper.record("Wifi_Connect_Danger")
            }
            WifiErrorDialog.showWifiErrorNotification(
                application,
                content,
                notificationId ?: 0
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Charge notification id 105; the receiver calls this for id 105 dismissals.
     */
    fun dismissChargeNotification() {
        cancelNotification(105)
    }

    /**
     * 判断是否在展示某个notification，不在展示时取消 cancelId1、cancelId2
     * @param id1 某个notification
     * @param id2 某个notification
     * @param id3 某个notification
     * @param cancelId1 取消的Id
     * @param cancelId2 取消的Id
     * @return 是否在展示
     */
    @JvmOverloads
    fun cancelIfShowing(
        id1: Int,
        id2: Int? = null,
        id3: Int? = null,
        cancelId1: Int? = null,
        cancelId2: Int? = null
    ): Boolean {
        // Becomes true when any of id1, id2 or id3 is active.
        var res = false
        try {
            val manager =
                AppContextHolder.getInstance().application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager != null) {
                manager.activeNotifications?.let {
                    for (sbn in it) {
                        if (sbn.id == id1 || (id2 != null && sbn.id == id2) || (id3 != null && sbn.id == id3)) {
                            res = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // If the query throws, the result is returned and the cancel ids are left alone.
            return res
        }

        try {
            // Cancels happen only when none of the watched ids is active. Example: with id1 107
            // inactive and cancelId1 105, notification 105 is cancelled and the method returns
            // false.
            if (!res) {
                // 不存在时取消
                if (cancelId1 != null) {
                    cancelNotificationById(cancelId1)
                }
                if (cancelId2 != null) {
                    cancelNotificationById(cancelId2)
                }
            }
        } catch (e: Exception) {
        }
        return res
    }

    fun checkStorage() {
        // Uses the application context; checkStorageAndNotify does nothing until the
        // already_open_flow flag is stored.
        checkStorageAndNotify(AppContextHolder.getInstance().application)
    }

    fun onRemoteAction(action: String?, type: Int?) {

    }

    fun removeSecurityByType(type: Int?) {
        securities?.let {
            // Only the first entry whose type equals the argument is removed. A null argument
            // matches only entries whose type is null.
            val i = it.indexOfFirst { security -> type == security?.type }
            if (-1 != i) {
                it.removeAt(i)
                // The notification is rebuilt only after an entry was actually removed.
                instance.buildNotification()
            }
        }

    }

    fun checkRomSize(res: Long) {
        FileSizeFormatter.toMeasurement(res)
        // When the size is within the limit, notification 101 is cancelled, but only if it
        // currently shows TRASH.
        if (RetryConfig.isRomOverLimit(res)) {
            L.info("AlarmService", "rom超过1.5G")
        } else {
            L.info("AlarmService", "rom没超过1.5G")
            cancelRemoteNotification(RemoteType.TRASH)
        }
    }

    /**
     * With a null context, systemService is null and the cast throws. That exception, like any
     * other from cancel, is caught, so the call silently does nothing.
     */
    fun cancelNotificationById(id: Int, ctx: Context? = AppContextHolder.getInstance().application) {
        try {
            val systemService = ctx?.getSystemService(Context.NOTIFICATION_SERVICE)
            val mNotifyMgr =
                systemService as NotificationManager
            mNotifyMgr.cancel(id)
        } catch (e: Exception) {
        }
    }

    /**
     * Handles the dismiss broadcast from reminders and the only-dismiss broadcast keyed by an id
     * extra.
     */
    class OnNotificationActionReceiver : BroadcastReceiver() {
        companion object {
            /**
             * Evaluated when the companion is first used, so the application in AppContextHolder
             * must already be set. Both action strings start with the package name.
             */
            val packageName: String = AppContextHolder.getInstance().application.packageName
            val dismissAction =
                packageName + "_noti_delete"
            val onlyDismissAction =
                packageName + "_only_noti_delete"
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored.
            intent ?: return
            when (intent.action) {
                dismissAction -> {
                    logEvent("")
                    // With a null or empty type, no dismissed time is stored. The type branch
                    // below still runs but matches none of the reminder types.
                    val type = intent.getStringExtra("type")
                    if (!TextUtils.isEmpty(type)) {
                        KeyValueStore.getInstance()
                            .putLong(
                                "last_auto_check_notification_dismissed_time_" + type,
                                System.currentTimeMillis()
                            )
                    }
                    // Only the five reminder types hide remoteConfig.
                    when (type) {
                        "type_rom", "type_ram", "type_cpu", "type_battery", "type_safe" -> remoteConfig.setVisible(
                            false
                        )
                    }
                }

                onlyDismissAction -> {
                    // A missing id reads as -1 and matches no branch.
                    val id = intent.getIntExtra("id", -1)
                    when (id) {
                        105 -> RemoteViewManager.instance.dismissChargeNotification()
                        // Ids 107 and 20200612 follow one flow. They differ only in the remain
                        // key, the guide key and the toast chosen by this Triple.
                        107, 20200612 -> {
                            val type = intent.getStringExtra("type")
                            val toastText = intent.getStringExtra("toast_text")
                            val (notiRemainKey, showGuideKey, toastId) =
                                if (id == 107) Triple(
                                    "wifi_safe_remain",
                                    "is_show_guide_wifi_notification",
                                    R.string.wifi_safety_nofity_enabled
                                ) else Triple(
                                    "",
                                    "is_show_guide_charge_notification",
                                    R.string.battery_safety_nofity_enabled
                                )
                            System.out.println("=========================onReceive  ACTION__ONLY_DELETE  id:$id,  type:$type,  toastText:$toastText  notiRemainKey:$notiRemainKey  showGuideKey:$showGuideKey ")
                            // type_yes stores remain as true and type_no as false; both clear the
                            // guide flag and track their own click event. A null or empty type is
                            // a plain swipe and sets the guide flag to true. Any other type
                            // changes no keys.
                            when (type) {
                                "type_yes" -> {
                                    // The resource toast appears only when no toast_text extra was
                                    // supplied.
                                    if (TextUtils.isEmpty(toastText)) {
                                        ToastUtils.show(toastId)
                                    }
                                    KeyValueStore.getInstance()
                                        .putBooleanMmkv(notiRemainKey, true)
                                    when (id) {
                                        107 -> {
                                            EventTracker.track("Push_OpenWifiNotify_Open_Click")
                                        }

                                        20200612 -> {
                                            EventTracker.track("Push_OpenBatteryNotify_Open_Click")
                                        }
                                    }
                                    KeyValueStore.getInstance()
                                        .putBooleanMmkv(showGuideKey, false)
                                }
                                "type_no" -> {
                                    // 不在提示
                                    KeyValueStore.getInstance()
                                        .putBooleanMmkv(notiRemainKey, false)

                                    when (id) {
                                        107 -> {
                                            EventTracker.track("Push_OpenWifiNotify_Dont_Click")
                                        }

                                        20200612 -> {
                                            EventTracker.track("Push_OpenBatteryNotify_Dont_Click")
                                        }
                                    }
                                    KeyValueStore.getInstance()
                                        .putBooleanMmkv(showGuideKey, false)
                                }
                                null, "" -> {
                                    KeyValueStore.getInstance().putBooleanMmkv(showGuideKey, true)
                                    System.out.println("=========================onReceive  ACTION__ONLY_DELETE  id:$id,  自动取消, 允许下次继续显示 ${KeyValueStore.getInstance().getBoolean("is_show_guide_wifi_notification", false)}")
                                }
                            }
                            // Runs after every type branch, including unmatched ones, so the
                            // notification is always removed.
                            RemoteViewManager.instance.cancelNotification(id)
                        }

                        1000003 -> {
                            // Only sets the refresh flag on AppCache2.
                            AppCache2.needRefresh = true
                        }

                        20200611 -> {
                            // Marks the charge notification as dismissed and stores the time it
                            // happened.
                            NewNotificationManager.setChargeNotificationDismissed(true)
                            KeyValueStore.getInstance()
                                .putLong("SHOW_BATTERY_CHARGE_TIME", System.currentTimeMillis())
                        }
                    }
                }
            }
        }
    }

    fun checkStorageAndNotify(context: Context?) {
        // Nothing runs until already_open_flow has been stored as true.
        if (KeyValueStore.getInstance().getBoolean("already_open_flow", false)) {
            // The size fetched with true is compared to 4 GiB, and the size fetched with false is
            // compared to 500 MiB.
            val totalSize =
                StorageSizeCalculator.getCacheSize(context, 0, true)
            val sdCardSize = StorageSizeCalculator.getCacheSize(context, 0, false)
            // Example: true-size 1 GiB with false-size 600 MiB takes the first branch. True-size 5
            // GiB takes the second branch whatever the other size is. 1 GiB with 200 MiB posts
            // nothing.
            if (sdCardSize >= 500 * 1048576L && totalSize < (4 * 1024 * 1048576L)) {
                NotificationHelper.getInstance().showRomNotification(context, false, sdCardSize)
            } else if (totalSize >= (4 * 1024 * 1048576L)) {
                NotificationHelper.getInstance().showRomNotification(context, true, totalSize)
            }

        }
    }
}
