/*
 * Runs a long-lived background Service. Once it is created, it registers broadcast receivers,
 * subscribes to EventBus commands, sends a first burst of broadcasts, arms daily exact alarms and
 * manages a floating ball overlay. onCreate does this work on a separate thread in a fixed order,
 * and receivers come first so the alarm receiver already listens when startHeartbeat broadcasts.
 * Alarms are one-shot broadcasts for named actions that the alarm receiver's filter also lists,
 * and auto-junk and auto-safe events cancel and re-arm theirs. The float ball is either shown
 * outright or driven by a 1.5-second poll of the foreground package, with floatBallPending,
 * floatBallShown and floatBallHidden shared between the poll and the show and hide helpers.
 */
package com.cylerix.android.keepsafe.service

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import com.cylerix.android.keepsafe.command.BatteryCommand
import com.cylerix.android.keepsafe.receiver.BatteryReceiver
import com.cylerix.android.keepsafe.receiver.ScreenOnReceiver
import com.cylerix.android.keepsafe.receiver.WifiBroadcastReceiver
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.util.RemoteViewManager.OnNotificationActionReceiver
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.jalvator.ads.optAdApi.OptAdSdk
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.KeyValueStore
import app.analytics.SdkInitializer
import app.analytics.EventTracker
import app.event.FloatBallRefreshEvent
import com.cylerix.android.keepsafe.command.ChargeCommand
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import com.cylerix.android.keepsafe.provider.SDCardListener
import app.report.RomReportChecker
import app.ads.interstitial.NetworkUtils
import com.cylerix.android.keepsafe.util.LocalManageUtil
import com.pelrivik.android.base.utils.L as LogUtils
import app.ads.interstitial.SafeFileHelper
import app.ads.interstitial.getHomePackages
import app.ads.interstitial.getTopAppPackage
import app.ads.interstitial.isNotSelfPackage
import app.push.PushTipNotifier
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

class KeepLiveService : Service() {
    /**
     * True once the foreground-package poll has been started; it keeps scheduleFloatBallCheck from
     * starting a second interval, and only cancelFloatBallTimer clears it.
     */
    private var floatBallPending = false
    /**
     * floatBallShown and floatBallHidden are kept opposite by the show and hide helpers, so each
     * poll tick calls FloatWindow only when the ball must change state.
     */
    private var floatBallShown = false
    private var floatBallHidden = false

    /**
     * Packages onFloatBallDelay treats as the home screen; filled lazily by initWhitelist.
     */
    private var whitelistPackages: List<String?> = ArrayList()
    private var floatBallTimer: Disposable? = null
    /**
     * Holds every EventBus subscription made in subscribeCommands; disposed once in onDestroy.
     */
    private val commandSubscriptions = CompositeDisposable()
    private var alarmReceiver: AlarmReceiver? = null
    private var wifiReceiver: WifiBroadcastReceiver? = null
    /**
     * Created eagerly and never null, so onDestroy unregisters it without a null check and relies
     * on its try block if registration never happened.
     */
    private val batteryReceiver: BatteryReceiver = BatteryReceiver()
    private var fileObserver: SDCardListener? = null
    private var notificationActionReceiver: OnNotificationActionReceiver? = null
    private var screenOnReceiver: ScreenOnReceiver? = null
    /**
     * Monitor for enableService, which both onCreate and onStartCommand call.
     */
    private val lock = Any()

    /**
     * Gathers stored paths only for the categories whose saved counter is above zero, in the order
     * images, videos, files, and passes each path to SafeFileHelper.transferFile. A helper
     * returning null adds nothing. For example, count_safe_imgs 3, count_safe_videos 0 and
     * count_safe_files 1 gathers image and file paths only.
     */
    private fun refreshSafeFiles() {
        val filePathList: MutableList<String> = ArrayList()
        val helper = SafeFileHelper()
        val isCopedImages: Boolean =
            KeyValueStore.getInstance().getInt("count_safe_imgs") > 0
        if (isCopedImages) {
            helper.getImagePaths()?.let {
                filePathList.addAll(it)
            }
        }
        val isCopedVideo: Boolean =
            KeyValueStore.getInstance().getInt("count_safe_videos") > 0
        if (isCopedVideo) {
            helper.getVideoPaths()?.let {
                filePathList.addAll(it)
            }
        }

        val isCopedFiles: Boolean =
            KeyValueStore.getInstance().getInt("count_safe_files") > 0
        if (isCopedFiles) {
            helper.getFilePaths()?.let {
                filePathList.addAll(it)
            }
        }

        for (filePath: String in filePathList) {
            SafeFileHelper.transferFile(filePath, "", applicationContext)
        }
    }

    // 初始化 whitelistPackages
    private fun initWhitelist() {
        // Loads only while the list is empty, so an empty result from getHomePackages is retried
        // on the next float-ball update.
        if (whitelistPackages.isEmpty()) {
            whitelistPackages = getHomePackages(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        // Both receive the raw base context before super is called, while the service itself is
        // attached to the locale-adjusted context from LocalManageUtil.
        SdkInitializer.init(base)
        KeyValueStore.getInstance().setContext(base)
        super.attachBaseContext(LocalManageUtil.attachLocale(base))
    }

    private fun registerAlarmReceiver() {
        alarmReceiver = AlarmReceiver()
        // A failure here is caught locally, so registerReceivers still goes on to the battery,
        // screen and notification receivers.
        try {
            // Several of these actions are sent by startHeartbeat or fired by scheduleAlarm;
            // registering before those calls lets this receiver see them.
            registerOwnReceiver(alarmReceiver, IntentFilter().apply {
                addAction("ram_rom")
                addAction("rom_one_day_repeat")
                addAction("heartbeat")
                addAction("user_report")
                addAction("update")
                addAction("config")
                addAction("auto_junk_file")
                addAction("auto_safe")
                addAction("auto_check")
                addAction("wifi_safe_notification_update")
                addAction("wifi_disconnect_noti")
                addAction("power_error")
                addAction("app_cache_config")
                addAction("register_clean_web_cache")
                addAction("clean_web_cache")
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration; power-connected shares the same filter.
        registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED).apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
        })
    }

    private fun registerNotificationReceiver() {
        notificationActionReceiver = OnNotificationActionReceiver()
        registerOwnReceiver(notificationActionReceiver, IntentFilter().apply {
            addAction(OnNotificationActionReceiver.dismissAction)
            addAction(OnNotificationActionReceiver.onlyDismissAction)
        })
    }

    /** The app's own broadcasts (alarms, notification actions): not exported, as Android 13+ asks. */
    private fun registerOwnReceiver(receiver: BroadcastReceiver?, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
    }

    private fun registerReceivers() {
        // One try covers all five registrations in this order, so an exception from one skips the
        // ones after it.
        try {
            registerWifiReceiver()
            registerAlarmReceiver()
            registerBatteryReceiver()
            registerScreenReceiver()
            registerNotificationReceiver()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each subscription has its own error callback; an error ends that subscription, so later
     * events of that type are no longer handled.
     */
    private fun subscribeCommands() {
        // 自动清理任务执行
        commandSubscriptions.add(EventBus.getDefault().toObservable(AutoJunkEvent::class.java).subscribe({ onAutoJunkCommand(this, it) },
            { logAutoJunkError(it) }))
        // 自动保险柜任务执行
        commandSubscriptions.add(EventBus.getDefault().toObservable(AutoSafeEvent::class.java).subscribe({ onAutoSafeCommand(this, it) },
            { logAutoSafeError(it) }))
        commandSubscriptions.add(EventBus.getDefault().toObservable(BatteryCommand::class.java)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ onBatteryCommand(it) }, { swallowError(it) }))

        // Each refresh event re-evaluates the stored float ball settings through updateFloatBall.
        commandSubscriptions.add(EventBus.getDefault().toObservable(FloatBallRefreshEvent::class.java)
            .subscribe({ onUpdateFloatBallEvent(this, it) }, { swallowErrorQuietly(it) }))

        // Starts true so the first qualifying charge after the service starts can be tracked.
        val isChargingReport = Ref.BooleanRef()
        isChargingReport.element = true
        // The BooleanRef is shared by every ChargeCommand of this subscription, so the flag
        // survives between plug and unplug events.
        commandSubscriptions.add(EventBus.getDefault().toObservable(ChargeCommand::class.java)
            .subscribe({ onChargingReport(isChargingReport, it) }, { logBatteryError(it) }))
    }

    private fun registerScreenReceiver() {
        screenOnReceiver = ScreenOnReceiver()
        registerReceiver(screenOnReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        })
    }

    // 在onCreate 数据初始化完成后，执行safe相关功能
    private fun startHeartbeat() {
        // 通知栏显示推送消息处理
        PushTipNotifier.init(this)
        // Re-arms the daily 21:00 alarm on each start; since scheduleAlarm reuses one
        // PendingIntent per action, a re-arm replaces the pending alarm instead of adding one.
        scheduleRomRepeat()
        // 如果开启自动清理文件功能, 就启动自动清理文件功能
        if (KeyValueStore.getInstance()
                .getBoolean("auto_junk_file", false)
        ) {
            triggerAutoJunk()
        }
        // 如果开启自动保险柜, 就启动自动保险柜功能
        if (KeyValueStore.getInstance().getBoolean("auto_safe", false)) {
            triggerAutoSafe()
        }
        // Each send has its own try so one failure does not stop the later broadcasts; the alarm
        // receiver registered earlier in onCreate is listening for these actions.
        try {
            sendBroadcast(Intent("heartbeat"))
        } catch (ignored: Throwable) {
        }
        try {
            sendBroadcast(Intent("user_report"))
        } catch (ignored: Throwable) {
        }
        try {
            sendBroadcast(Intent("ram_rom"))
        } catch (ignored: Throwable) {
        }
        try {
            sendBroadcast(Intent("update"))
        } catch (ignored: Throwable) {
        }
        try {
            sendBroadcast(Intent("config"))
        } catch (ignored: Throwable) {
        }
        try {
            sendBroadcast(Intent("power_error"))
        } catch (ignored: Throwable) {
        }

        // Sent right away when RomReportChecker allows it, besides the 21:00 alarm set above.
        if (RomReportChecker.shouldReport()) {
            try {
                sendBroadcast(Intent("rom_one_day_repeat"))
            } catch (ignored: Throwable) {
            }
        }
        // 延迟3秒发送应用缓存配置广播
        AppContextHolder.postDelayed({
            try {
                sendBroadcast(Intent("app_cache_config"))
            } catch (e: Throwable) {
            }
        }, 3000L)
    }

    private fun registerWifiReceiver() {
        wifiReceiver = WifiBroadcastReceiver()
        registerReceiver(wifiReceiver, IntentFilter().apply {
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        })
    }

    private fun scheduleRomRepeat() {
        scheduleDailyAlarm(
            21,
            "rom_one_day_repeat"
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // Fills the shared context holder only when the application has not set it, so later
        // AppContextHolder users in this service have a context.
        val application = AppContextHolder.getInstance().context
        if (application == null) {
            AppContextHolder.getInstance().context = getApplication()
        }
        // Runs on the main thread before the worker starts, so the component is enabled even if
        // the setup below fails.
        enableService()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
        ) {
            SdkInitializer.log(Log.ERROR, "SafeApplication", "KeepLiveService onCreate Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1")
        }

        // The setup runs off the main thread and one catch covers the whole sequence, so an
        // exception stops every step after it. Receivers and subscriptions come first so
        // startHeartbeat's broadcasts and float-ball refresh events have listeners.
        Thread {
            try {
                SdkInitializer.log(Log.ERROR, "SafeApplication", "KeepLiveService onCreate")
                L.b("SafeApplication >> " + " : KeepLiveService onCreate")
                L.info("KeepLiveService", "KeepLiveService,onCreate调用")

                registerReceivers()
                subscribeCommands()
                startHeartbeat()
                updateFloatBall()
                ensureCollectorRunning()
                refreshSafeFiles()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }.start()
    }

    /**
     * Binding yields no interface; bindKeepAlive binds only to get the service created.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Each unregister has its own try, so a receiver that was never registered throws only
        // inside its own block and the rest still run.
        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver)
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        try {
            unregisterReceiver(batteryReceiver)
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        try {
            if (alarmReceiver != null) {
                unregisterReceiver(alarmReceiver)
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        try {
            if (screenOnReceiver != null) {
                unregisterReceiver(screenOnReceiver)
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        try {
            if (notificationActionReceiver != null) {
                unregisterReceiver(notificationActionReceiver)
            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
        // Ends all EventBus handlers; the float-ball interval is separate and is cancelled on the
        // next line.
        commandSubscriptions.dispose()
        cancelFloatBallTimer()
        fileObserver?.stopWatching()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        L.info("AlarmService", "KeepLiveService,onStartCommand调用")
        // Re-enables the component on every start request as well as in onCreate.
        enableService()
        when (intent?.action) {
            "intent_param_action_setbadge" -> {
                // Only logs the count; no badge is set here.
                val count = intent.getIntExtra("intent_param_command_badge_count", 0)
                L.info("AlarmService", "onStartCommand,count为:$count")
            }
            "router" -> {
                // Sent by startServiceIfNeeded: the wrapped target intent is started from inside
                // this now-running service.
                intent.getParcelableExtra<Intent?>("extra_target_intent")?.let {
                    startServiceDirect(this, it)
                }
            }
        }
        // Returns the default result of Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        OptAdSdk.removeCaches(4)
    }

    // 启动和关闭浮窗
    private fun updateFloatBall() {
        // Covers three cases. Both stored flags on with desk-only mode starts the 1.5-second poll.
        // Desk-only off cancels the poll and shows the ball after 1000 ms. Either flag off
        // dismisses the ball and stops the poll. The whitelist is loaded first because the poll
        // compares against it.
        initWhitelist()

        if (KeyValueStore.getInstance().getBoolean("init_float_ball", false)
            && KeyValueStore.getInstance().getBoolean("open_float_ball_switch", true)
        ) {
            if (KeyValueStore.getInstance().getBoolean("open_float_ball_only_desk", true)
            ) {
                scheduleFloatBallCheck()
            } else {
                cancelFloatBallTimer()
                AppContextHolder.postDelayed({ showFloatBall(this) }, 1000)
            }
        } else {
            FloatWindow.instance.dismissFloatingBall(this)
            cancelFloatBallTimer()
        }
    }

    /**
     * Starts at most one interval, which ticks every 1500 ms on RxJava's computation scheduler
     * (the default for Observable.interval); each tick runs onFloatBallDelay.
     */
    private fun scheduleFloatBallCheck() {
        if (floatBallPending) {
            return
        }
        floatBallPending = true
        floatBallTimer = Observable.interval(1500, TimeUnit.MILLISECONDS)
            .subscribe({ onFloatBallDelay(this, it) }, { logFloatBallError(it) })
    }

    /**
     * Forces this service's component to the enabled state without killing the app; both try
     * levels swallow every error.
     */
    private fun enableService() {
        try {
            synchronized(lock) {
                try {
                    packageManager.setComponentEnabledSetting(
                        ComponentName(packageName, KeepLiveService::class.java.name),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                } catch (ignored: Throwable) {
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Disables and then re-enables NotificationMonitorService in that order, so on success it ends
     * enabled; DONT_KILL_APP keeps this process alive across both changes. An error leaves
     * whatever state the last successful call set.
     */
    private fun toggleNotificationListener() {
        try {
            L.a("toggleNotificationListenerService() called")
            val thisComponent = ComponentName(this, NotificationMonitorService::class.java)
            val pm = packageManager
            pm.setComponentEnabledSetting(
                thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
            pm.setComponentEnabledSetting(
                thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } catch (ignored: Throwable) {
        }
    }

    /**
     * Resets floatBallPending too, so a later scheduleFloatBallCheck can start a new interval.
     */
    private fun cancelFloatBallTimer() {
        floatBallTimer?.dispose()
        floatBallTimer = null
        floatBallPending = false
    }

    private fun ensureCollectorRunning() {
        // Proceeds only when NetworkUtils.shouldRunToday approves this key.
        if (!NetworkUtils.shouldRunToday("last_ensurecollectorrunning_time")) {
            return
        }
        try {
            val collectorComponent = ComponentName(this, NotificationMonitorService::class.java)
            var collectorRunning = false
            L.d("ensureCollectorRunning collectorComponent: $collectorComponent")
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for all running services; on Android 8.0 and later this call
            // reports only the caller's own services, which is all this check needs.
            val services = manager.getRunningServices(Int.MAX_VALUE)
            if (services == null) {
                L.e("ensureCollectorRunning() runningServices is NULL")
                return
            }
            for (service in services) {
                if (service.service == collectorComponent) {
                    L.e(
                        "ensureCollectorRunning service - pid: ${service.pid}, currentPID: ${Process.myPid()}, " +
                                "clientPackage: ${service.clientPackage}, clientCount: ${service.clientCount}, " +
                                "clientLabel: ${if (service.clientLabel == 0) "0" else "(${resources.getString(service.clientLabel)})"}"
                    )
                    // Counts as running only when the listener lives in this process; a match
                    // under another pid still leads to the revive.
                    if (service.pid == Process.myPid()) {
                        collectorRunning = true
                    }
                }
            }
            if (collectorRunning) {
                L.a("ensureCollectorRunning: collector is running")
                return
            }
            L.a("ensureCollectorRunning: collector not running, reviving...")
            // The toggle runs 1000 ms later through AppContextHolder, while today's date is stored
            // at once under the key that shouldRunToday checks.
            AppContextHolder.postDelayed({ toggleNotificationListener() }, 1000)
            KeyValueStore.getInstance()
                .putStringMmkv(
                    "last_ensurecollectorrunning_time",
                    TimeUtil.nowDate()
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 自动清理文件定时器
     */
    private fun triggerAutoJunk() {
        scheduleDailyAlarm(
            18,
            "auto_junk_file"
        )
    }

    /**
     * 自动保险柜定时器
     */
    private fun triggerAutoSafe() {
        scheduleDailyAlarm(
            18,
            "auto_safe"
        )
    }

    /**
     * Picks the next occurrence of reportHourOfDay:00:00. At 17:40 with hour 18 the alarm is today
     * at 18:00. At 18:05 the calendar first moves one day ahead, giving tomorrow at 18:00.
     */
    private fun scheduleDailyAlarm(reportHourOfDay: Int, type: String) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val hourOfDay = calendar[Calendar.HOUR_OF_DAY]
        if (hourOfDay >= reportHourOfDay) {
            calendar.timeInMillis = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
        }
        calendar[Calendar.HOUR_OF_DAY] = reportHourOfDay
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        scheduleAlarm(calendar.timeInMillis, type)
    }

    private fun scheduleAlarm(triggerAtMillis: Long, action: String) {
        // Request code 0 is shared, but the Intents differ by action, so each action has its own
        // PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one, and AlarmManager then
        // replaces that action's earlier alarm. On M and above the alarm may fire in Doze. Errors
        // are logged and the alarm stays unset.
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT -> {
                    alarmManager[AlarmManager.RTC_WAKEUP, triggerAtMillis] = pendingIntent
                }
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
                }
                else -> {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerAtMillis,
                        pendingIntent
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            L.error("KeepLiveService", "3.9.0推送, setAlarmManager 错误 : $e")
            e.printStackTrace()
        }
    }

    /**
     * 取消定时器
     */
    private fun cancelAlarm(action: String) {
        // Builds a PendingIntent with the same action and request code as scheduleAlarm so it
        // matches the armed one, and cancel removes that alarm.
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(
            PendingIntent.getBroadcast(this, 0, Intent(action), PendingIntent.FLAG_IMMUTABLE)
        )
    }

    companion object {
        /**
         * Last percent from a BatteryCommand, -1 until the first one arrives; batteryFull stays
         * null until then.
         */
        var batteryPercent: Int = -1
            private set
        var batteryFull: Boolean? = null
            private set

        @JvmStatic
        fun startServiceIfNeeded(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !CommonUtil.isServiceRunning(
                    context,
                    KeepLiveService::class.java.name
                )
            ) {
                val serviceIntent = Intent(context, KeepLiveService::class.java)
                serviceIntent.action = "router"
                serviceIntent.putExtra("extra_target_intent", intent)
                startServiceDirect(context, serviceIntent)
            } else {
                startServiceDirect(context, intent)
            }
        }

        /**
         * Exceptions that startService throws, such as background-start refusals on Android 8.0+,
         * are printed and dropped.
         */
        fun startServiceDirect(context: Context, intent: Intent?) {
            try {
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun start(context: Context) = startServiceDirect(context, Intent(context, KeepLiveService::class.java))

        /**
         * On Android 8.0+ binds with BIND_AUTO_CREATE and an empty connection, which creates the
         * service; earlier versions start it instead.
         */
        fun bindKeepAlive(context: Context) {
            val intent = Intent(context, KeepLiveService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.bindService(intent, BindConnection(), Context.BIND_AUTO_CREATE)
            } else {
                context.startService(intent)
            }
        }

        private fun logBatteryError(throwable: Throwable) {
            L.b("battery error : $throwable")
        }

        /**
         * Reuses an existing view through pauseFloatingBall or creates one, then marks the ball
         * shown without checking the current flags.
         */
        private fun showFloatBall(service: KeepLiveService) {
            if (FloatWindow.instance.floatingBallView != null) {
                FloatWindow.instance.pauseFloatingBall()
            } else {
                FloatWindow.instance.showFloatingBall(service)
            }
            service.floatBallShown = true
            service.floatBallHidden = false
        }

        /**
         * Same as showFloatBall but skipped while the ball is already marked shown, so repeated
         * desk ticks do nothing.
         */
        private fun showFloatBallIfHidden(service: KeepLiveService) {
            if (!service.floatBallShown) {
                L.b("startFloatBallThread showBall")
                if (FloatWindow.instance.floatingBallView != null) {
                    FloatWindow.instance.pauseFloatingBall()
                } else {
                    FloatWindow.instance.showFloatingBall(service)
                }
                service.floatBallShown = true
                service.floatBallHidden = false
            }
        }

        /**
         * Hides only on a change: a second app tick in a row finds floatBallHidden true and
         * returns.
         */
        private fun hideFloatBall(service: KeepLiveService) {
            if (!service.floatBallHidden) {
                L.b("startFloatBallThread hideBall")
                FloatWindow.instance.hideFloatingBall()
                service.floatBallHidden = true
                service.floatBallShown = false
            }
        }

        private fun logFloatBallError(throwable: Throwable) {
            L.b("startFloatBallThread error >>> $throwable")
        }

        /**
         * Cancels the pending auto_junk_file alarm first and re-arms it for the next 18:00 only
         * when enabled, so turning it off clears it and turning it on never leaves two.
         */
        private fun onAutoJunkCommand(service: KeepLiveService, autoJunkEvent: AutoJunkEvent?) {
            if (autoJunkEvent == null) {
                return
            }
            L.b("TrashUtil-AutoJunkFileCommand" + autoJunkEvent.isEnabled)
            service.cancelAlarm("auto_junk_file")
            if (autoJunkEvent.isEnabled) {
                service.triggerAutoJunk()
            }
        }

        private fun logAutoJunkError(throwable: Throwable?) {
            L.b("AutoJunkFileCommand error:" + throwable?.message)
        }

        /**
         * Same cancel-then-re-arm order as onAutoJunkCommand, for the auto_safe alarm.
         */
        private fun onAutoSafeCommand(service: KeepLiveService, autoSafeEvent: AutoSafeEvent?) {
            if (autoSafeEvent == null) {
                return
            }
            service.cancelAlarm("auto_safe")
            if (autoSafeEvent.isEnabled) {
                service.triggerAutoSafe()
            }
        }

        private fun logAutoSafeError(throwable: Throwable?) {
            L.b("AutoSafeCommand error:" + throwable?.message)
        }

        private fun swallowError(throwable: Throwable?) {
            // ignore
        }

        private fun swallowErrorQuietly(throwable: Throwable?) {
            // ignore
        }

        private fun onUpdateFloatBallEvent(service: KeepLiveService, event: FloatBallRefreshEvent?) {
            service.updateFloatBall()
        }

        /**
         * Plugging in tracks at most once per date string from TimeUtil.nowDate, and only more
         * than six hours after first install; a missing install time reads as 0, which passes. For
         * example, installed at 09:00 and plugged in at 13:00 does nothing, while plugging in at
         * 16:00 stores today and tracks. Unplugging resets the flag and cancels the clean
         * notification.
         */
        private fun onChargingReport(
            isChargingReport: Ref.BooleanRef,
            chargingEvent: ChargeCommand?
        ) {
                if (chargingEvent == null) {
                    return
                }
                if (chargingEvent.charging) {
                    val lastChargeShowTime =
                        KeyValueStore.getInstance()
                            .getString("last_charge_show_time", "")
                    val firstInstallTime =
                        KeyValueStore.getInstance()
                            .getLongPrefs("first_install_time_key", 0L)
                    // 大于6小时且一天一次
                    if (lastChargeShowTime != TimeUtil.nowDate()
                        && System.currentTimeMillis() - firstInstallTime > TimeUnit.HOURS.toMillis(
                            6
                        )
                    ) {
                        // The date is stored before the flag check, so a later plug-in on the same
                        // date does nothing even if the flag was reset.
                        KeyValueStore.getInstance()
                            .putStringMmkv(
                                "last_charge_show_time",
                                TimeUtil.nowDate()
                            )
                        // After a track, the flag blocks further tracks until an unplug resets it,
                        // even on a new date.
                        if (isChargingReport.element) {
                            isChargingReport.element = false
                            EventTracker.track("Battery_Notification_charging_Show")
                        }
                    }
                } else {
                    isChargingReport.element = true
                    RemoteViewManager.instance.cancelCleanNotification()

                }
            }

        /**
         * Runs on each interval tick; an empty top package leaves the ball as it is. The ball is
         * shown when the top app is another package that is whitelisted or contains "launcher",
         * and hidden otherwise; the UI change is posted through AppContextHolder rather than run
         * on the tick thread.
         */
        private fun onFloatBallDelay(service: KeepLiveService, delay: Long) {
            service.floatBallPending = true
            val topPackage = getTopAppPackage(service)
            if (TextUtils.isEmpty(topPackage)) {
                return
            }
            val tmpApplication = AppContextHolder.getInstance().context
            if (isNotSelfPackage(tmpApplication, topPackage)
                && (service.whitelistPackages.contains(topPackage) || topPackage.contains("launcher"))
            ) {
                L.b("startFloatBallThread Desk >> $topPackage")
                AppContextHolder.post { showFloatBallIfHidden(service) }
            } else {
                L.b("startFloatBallThread OnApp >> $topPackage")
                AppContextHolder.post { hideFloatBall(service) }
            }
        }

        /**
         * Both callbacks are empty; the binding exists only for its BIND_AUTO_CREATE effect.
         */
        class BindConnection : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {}
            override fun onServiceDisconnected(name: ComponentName) {}
        }
    }

    /**
     * Ignores null commands; otherwise stores the percent and marks full only when charging at
     * 100, so 100 while unplugged gives false.
     */
    private fun onBatteryCommand(command: BatteryCommand?) {
        command?.let {
            batteryPercent = it.percent
            batteryFull = it.isCharging && 100 == it.percent
        }
    }
}
