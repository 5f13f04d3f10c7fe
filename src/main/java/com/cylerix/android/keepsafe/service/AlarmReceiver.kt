/*
 * Runs periodic background jobs, each triggered by an alarm broadcast whose action string names
 * the job: config refresh, update check, battery-drain check, junk scan, safety check, Wi-Fi
 * warning and the evening usage report. Most branches run their job, cancel the pending alarm for
 * the same action, then schedule the next one-shot alarm, so each job renews itself only while its
 * branch reaches the register call. Every alarm is built the same way: an Intent carrying the
 * action string, limited to this app's package and wrapped in a broadcast PendingIntent with
 * request code 0, so cancelAlarm can find an alarm from its action string alone. The context field
 * is assigned at the start of onReceive and read by every helper, so helpers only work once
 * onReceive has set it; when DebugConfig.isDebug() is true most intervals shrink to seconds or a
 * minute, and state kept between runs lives in KeyValueStore.
 */
package com.cylerix.android.keepsafe.service

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils

import com.cylerix.android.keepsafe.data.net.model.VersionModel
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper

import app.base.AppContextHolder
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.FileSizeFormatter
import app.storage.KeyValueStore
import app.config.DebugConfig
import com.cylerix.android.keepsafe.data.DataManager
import app.services.AppServices
import app.scan.monitor.AutoCheckScheduler
import com.cylerix.android.keepsafe.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepsafe.ui.clean.TrashCleanKeepConfig
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.MultiLanguageConfigHelper
import app.ads.interstitial.UserLevelManager
import android.text.format.DateUtils
import app.ads.interstitial.RetryConfig
import app.ads.interstitial.SafetyChecker
import app.ads.interstitial.TaskGuard
import com.cylerix.android.keepsafe.util.AppCachePathHelper
import app.ads.interstitial.WifiCheckCallback
import app.ads.interstitial.WifiScanner
import app.ads.interstitial.checkAlarmPermissions
import app.ads.interstitial.getTopAppPackage
import app.ads.interstitial.getHomePackages
import app.ads.interstitial.isNotSelfPackage
import app.safety.config.RemoteConfig

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class AlarmReceiver() : BroadcastReceiver() {
    init {
        DebugConfig.isDebug()
    }

    /**
     * Used only by the auto_check branch; each receiver instance gets its own scheduler object.
     */
    val autoChecker = AutoCheckScheduler()

    /**
     * Reading this before onReceive has assigned it throws UninitializedPropertyAccessException,
     * and every helper below reads it.
     */
    lateinit var context: Context

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context throws here, before any branch runs.
        this.context = context!!
        L.i("AlarmService", "3.9.0推送, AlarmService onReceive : ${intent?.action}")
        println("==============${intent?.action}")

        // A null or unknown action, and "ram_rom", do nothing. Branches that return early never
        // reach their register call, so no next alarm is set from that delivery.
        when (intent?.action) {
            "ram_rom" -> {
            }
            "wifi_disconnect_noti" -> {
                // Runs once per broadcast; this branch neither cancels nor schedules any alarm.
                RemoteViewManager.instance.checkStorage()
            }
            "user_report" -> {
                checkUserReport()
                // Cancelling first removes any still-pending alarm for this action before the next
                // one, one hour ahead (15 s in debug), is set.
                cancelAlarm("user_report")
                registerAlarmUserReport()
            }

            "config" -> {
                refreshConfig()
                cancelAlarm("config")
                registerAlarmConfig()
            }
            "heartbeat" -> {
                // The heartbeat only logs and re-arms itself; no other work is done here.
                L.d("AlarmService", "HeartbeatService，提交igg后台")
                cancelAlarm("heartbeat")
                registerAlarmHeartbeat()
            }
            "update" -> {
                checkUpdate()
                cancelAlarm("update")
                registerAlarmUpdate()
            }
            "auto_check" -> {
                // Skipping here also skips registerAlarmAutoCheck, so this delivery sets no next
                // auto-check alarm.
                if (TaskGuard.shouldSkip()) {
                    return
                }
                // A missing application context ends the branch the same way, with no alarm
                // re-armed.
                if (AppContextHolder.getInstance().getContext() == null) {
                    return
                }
                autoChecker.triggerAutoCheck()
                cancelAlarm("auto_check")
                registerAlarmAutoCheck()
            }
            "rom_one_day_repeat" -> {
                if (TaskGuard.shouldSkip()) {
                    return
                }
                checkOneDayTrash()
                cancelAlarm("rom_one_day_repeat")
                registerAlarmNextDay()
            }
            "power_error" -> {
                L.i("AlarmService", "3.9.0推送, 收到电量检查广播 : power_error")
                if (TaskGuard.shouldSkip()) {
                    return
                }
                checkPowerError()
                cancelAlarm("power_error")
                registerAlarmPowerError()
            }

            "clean_web_cache" -> {
                L.d("registerClearCache,CLEAN_WEB_CACHE")
                // A one-shot job: the alarm is cancelled and not re-registered, so a later run
                // needs another register_clean_web_cache broadcast.
                AppServices.getInstance().getBrowserCleaner()?.clearBrowserCache(context)
                cancelAlarm("clean_web_cache")
            }

            "auto_junk_file" -> {
                runAutoJunkScan()
                cancelAlarm("auto_junk_file")
                registerAlarmAutoJunk()
            }

            "auto_safe" -> {
                if (TaskGuard.shouldSkip()) {
                    return
                }
                runAutoSafe()
                cancelAlarm("auto_safe")
                registerAlarmAutoSafe()
            }

            "register_clean_web_cache" -> {
                // The extra is a delay in milliseconds counted from now; a missing extra reads as
                // 0, which makes registerClearCache clean at once.
                val initialTime = intent!!.getLongExtra("clean_web_cache_time", 0)
                registerClearCache(initialTime)
                cancelAlarm("register_clean_web_cache")
            }

            "wifi_safe_notification_update" -> {
                try {
                    // The Wi-Fi warning is on unless the user turned it off; this branch never
                    // schedules a follow-up alarm.
                    if (!KeyValueStore.getInstance().getBoolean("wifi_safe_remain", true)) {
                        return
                    }
                    val isGpsOpen = PermissionsHelper.isGpsEnabled(context)
                    val isLocationPermissionGranted = PermissionsHelper.hasPermissions(
                        context,
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                    // Both GPS and location permission are needed; if either is missing the scan
                    // is not started.
                    if (!isGpsOpen || !isLocationPermissionGranted) {
                        return
                    }
                    WifiScanner.check(context, object : WifiCheckCallback {
                        override fun onResult(code: Int?, wifiName: String?) {
                            L.d("updatewifi:5,$code,$wifiName")
                            // Result code 0 shows nothing; a null code is treated like any
                            // non-zero code and goes on.
                            if (code != null) {
                                if (code == 0) {
                                    return
                                }
                            }
                            val set = HashSet<String>()
                            // The set of Wi-Fi names already warned about is kept per day of the
                            // month. Example: stored 14, today 15, so the set is deleted and 15 is
                            // stored; on the same day the saved names are loaded instead.
                            if (KeyValueStore.getInstance().getInt("KEY_TODAY_WIFI_ERROR_DATE") != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                                KeyValueStore.getInstance().removeKey("KEY_TODAY_WIFI_ERROR_SET")
                                KeyValueStore.getInstance().putIntMmkv("KEY_TODAY_WIFI_ERROR_DATE", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
                            } else {
                                KeyValueStore.getInstance().getStringSet("KEY_TODAY_WIFI_ERROR_SET")?.also {
                                    set.addAll(it)
                                }
                            }
                            // Each named network is warned about at most once per day. A null name
                            // is never added, so it triggers the dialog on every check.
                            if (!set.contains(wifiName)) {
                                RemoteViewManager.instance.showWifiErrorDialog(code, wifiName)
                                if (wifiName != null) {
                                    set.add(wifiName)
                                    KeyValueStore.getInstance().putStringSet("KEY_TODAY_WIFI_ERROR_SET", set)
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "app_cache_config" -> {
                try {
                    // If either update throws, the catch skips cancelAlarm and
                    // registerAppCacheConfig, so no next app_cache_config alarm is set.
                    MultiLanguageConfigHelper.updateLanguageConfig()
                    AppCachePathHelper.getInstance().startUpdate()
                    cancelAlarm("app_cache_config")
                    registerAppCacheConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
            }
        }
    }

    /**
     * The three loads run in this order; any Throwable is swallowed and the remaining steps are
     * skipped silently.
     */
    fun refreshConfig() {
        try {
            UserLevelManager.loadConfig()
            UserLevelManager.loadI18nText()
            UserLevelManager.refreshUserLevel()
        } catch (e: Throwable) {
        }
    }

    fun registerAppCacheConfig() {
        // Despite its name, tenDay holds one day in release and one minute in debug.
        val tenDay = (if (DebugConfig.isDebug()) {
            60 * 1000L
        } else {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms.
            24 * 60 * 60 * 1L * 1000L
        })
        scheduleAlarm(System.currentTimeMillis() + tenDay, "app_cache_config")
    }

    /**
     * 定时电量检查
     */
    fun checkPowerError() {
        L.i("AlarmService", "3.9.0推送, 开始检查电量异常")
        // The battery check is on by default. Two readings are kept: power_data_30 is the latest
        // sample and power_data_60 the one before it, with -1 meaning no sample yet.
        if (KeyValueStore.getInstance().getBoolean("power_error", true)) {
            L.i("AlarmService", "3.9.0推送, 有开启检查电量异常")
            // -1 means the current battery level is unknown; the stored samples are left untouched
            // and nothing is compared.
            if (-1 == KeepLiveService.batteryPercent) {
                L.i(
                    "AlarmService",
                    "3.9.0推送, 电量异常 mPowerPercent : ${KeepLiveService.batteryPercent}"
                )
                return
            }
            val time30 = KeyValueStore.getInstance().getIntWithDefault("power_data_30", -1)
            val time60 = KeyValueStore.getInstance().getIntWithDefault("power_data_60", -1)

            // Both slots are filled, so the window slides: the current level becomes the newest
            // sample and the old newest moves to power_data_60.
            if (-1 != time60) {
                L.i("AlarmService", "3.9.0推送, 检查电量异常 第三次及之后的监听")
                KeyValueStore.getInstance().putInt("power_data_30", KeepLiveService.batteryPercent)
                KeyValueStore.getInstance().putInt("power_data_60", time30)

                // Drop over two sampling intervals, positive when the battery fell. Example:
                // time60 = 80, time30 = 75, now 70, so power = 10; if rule2's value is 10 or less
                // the rule2 notification shows, else power1 = 5 is tested against rule1.
                val power: Int = time60 - KeepLiveService.batteryPercent
                val rule2 = RetryConfig.getPowerRule2()
                L.i("AlarmService", "3.9.0推送, power : $power, rule2.value : ${rule2.getValue()}")
                if (power >= rule2.getValue()) {
                    L.i("AlarmService", "3.9.0推送, power >= rule2.value showPowerErrorNotification")
                    RemoteViewManager.instance.showBatteryNotification(rule2.getInterval(), power)
                } else {
                    L.i("AlarmService", "3.9.0推送, power < rule2.value")
                    //当前对比30分钟电量
                    val power1: Int = time30 - KeepLiveService.batteryPercent
                    val rule1 = RetryConfig.getPowerRule1()
                    L.i("AlarmService", "3.9.0推送, power1 : $power1, rule1.value : ${rule1.getValue()}")
                    if (power1 >= rule1.getValue()) {
                        L.i("AlarmService", "3.9.0推送, power1 >= rule1.value showPowerErrorNotification")
                        RemoteViewManager.instance.showBatteryNotification(rule1.getInterval(), power1)
                    }
                }
            } else if (-1 != time30) {
                // Second sample: only one earlier reading exists, so only the single-interval
                // rule1 can fire.
                L.i("AlarmService", "3.9.0推送, 检查电量异常 首次经过半小时")
                KeyValueStore.getInstance().putInt("power_data_30", KeepLiveService.batteryPercent)
                KeyValueStore.getInstance().putInt("power_data_60", time30)

                //当前对比30分钟电量
                val power1: Int = time30 - KeepLiveService.batteryPercent
                val rule1 = RetryConfig.getPowerRule1()
                L.i("AlarmService", "3.9.0推送, power1 : $power1, rule1.value : ${rule1.getValue()}")
                if (power1 >= rule1.getValue()) {
                    L.i("AlarmService", "3.9.0推送, power1 >= rule1.value showPowerErrorNotification")
                    RemoteViewManager.instance.showBatteryNotification(rule1.getInterval(), power1)
                }
            } else {
                L.i("AlarmService", "3.9.0推送, 检查电量异常 首次监听 mPowerPercent : ${KeepLiveService.batteryPercent}")
                // First sample: it is only recorded, and no comparison is possible yet.
                KeyValueStore.getInstance().putInt("power_data_30", KeepLiveService.batteryPercent)
            }
        }
    }

    /**
     * 注册电量广播
     */
    fun registerAlarmPowerError() {
        L.i("AlarmService", "3.9.0推送, 注册电量广播 registerAlarmPowerError")
        // With the check turned off no alarm is set, so power_error deliveries stop until this is
        // called with the switch on.
        if (KeyValueStore.getInstance().getBoolean("power_error", true)) {
            L.i("AlarmService", "3.9.0推送, 注册电量广播 Constants.POWER_ERROR : true")
            // Rule1's interval is in minutes, so samples are taken one rule1 interval apart; 30
            // minutes gives 1,800,000 ms.
            val intervalTime = RetryConfig.getPowerRule1().getInterval() * 60000
            scheduleAlarm(System.currentTimeMillis() + intervalTime, "power_error")
            L.i("AlarmService", "3.9.0推送, 注册电量广播 intervalTime : $intervalTime")
        } else {
            L.i("AlarmService", "3.9.0推送, 注册电量广播 Constants.POWER_ERROR : false")
        }
    }

    /**
     * 注册一小时心跳广播
     */
    fun registerAlarmHeartbeat() {
        try {
            // Uses plain RTC rather than RTC_WAKEUP, so the alarm does not wake the device and
            // fires when it is next awake.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            var time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
            if (DebugConfig.isDebug()) {
                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15L)
            }
            L.d("AlarmService", "registerAlarmHearBeat,注册下一站心跳广播")
            val intent = Intent("heartbeat")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // setExact needs API 19 or newer; any failure is caught and printed, and the heartbeat
            // chain then has no next alarm.
            alarmManager.setExact(AlarmManager.RTC, time, operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册每日检查广播
     */
    fun registerAlarmNextDay() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The next run is one day after now, not at a fixed time of day; debug uses one
            // minute.
            val milliseconds = if (DebugConfig.isDebug()) {
                TimeUnit.MINUTES.toMillis(1L)
            } else {
                TimeUnit.DAYS.toMillis(1L)
            }
            L.d("AlarmService", "registerAlarmNextDay,注册下一站心跳广播")
            val intent = Intent("rom_one_day_repeat")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.setExact(AlarmManager.RTC, milliseconds + System.currentTimeMillis(), operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * initialTime is a delay relative to now, not an absolute time; 0 cleans the browser cache
     * right away with no alarm.
     */
    fun registerClearCache(initialTime: Long) {
        L.d("registerClearCache1,time:$initialTime")
        if (0L == initialTime) {
            AppServices.getInstance().getBrowserCleaner()?.clearBrowserCache(context)
            return
        }
        scheduleAlarm(initialTime + System.currentTimeMillis(), "clean_web_cache")
    }

    /**
     * Network access, storage permission and the user's opt-in (off by default) are all needed
     * before a clean starts.
     */
    fun runAutoJunkScan() {
        if (!NetworkUtils.isAvailable()) {
            return
        }
        if (!hasStoragePermission()) {
            return
        }
        if (KeyValueStore.getInstance().getBoolean("auto_junk_file", false)) {
            val scanConfig = TrashCleanKeepConfig()
            TrashCleanGlobalManager.getInstance().clean(object : TrashCleanGlobalManager.CleanCallback {
                // Adds this clean's bytes to a running total and counts one more cleaning day for
                // the notification. Example: stored 1,000 plus l = 500 gives 1,500.
                override fun onCleaned(l: Long) {
                    L.d("TrashUtil-securityScan3:$l")
                    //为通知数据累加 junk_file_size
                    val size = KeyValueStore.getInstance().getLong("auto_junk_file_size", 0L)
                    KeyValueStore.getInstance().putLongMmkv("auto_junk_file_size", size + l)
                    //为通知数据累加 junk_file_day
                    val day = KeyValueStore.getInstance().getIntWithDefault("auto_junk_file_day", 0)
                    KeyValueStore.getInstance().putInt("auto_junk_file_day", day + 1)
                    //发送通知
                    RemoteViewManager.instance.showAutoCleanNotification(l)
                }

                // Errors are ignored; the counters stay unchanged and no notification is shown.
                override fun onError(e: Throwable) {
                }

            }, scanConfig)
        }
    }

    /**
     * Needs network and the user's opt-in, which is off by default.
     */
    fun runAutoSafe() {
        if (!NetworkUtils.isAvailable()) {
            return
        }
        if (KeyValueStore.getInstance().getBoolean("auto_safe", false)) {
            val checker =  SafetyChecker()
            checker.collectRisks( context)
        }
    }

    fun registerAlarmUserReport() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            var time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
            if (DebugConfig.isDebug()) {
                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15L)
            }
            L.d("AlarmService", "registerAlarmUserReport,注册下一站心跳广播")
            val intent = Intent("user_report")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.setExact(AlarmManager.RTC, time, operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册自动检测广播
     */
    fun registerAlarmAutoCheck() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The delay comes from RemoteConfig in minutes, with no debug shortcut.
            var time = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(
                RemoteConfig.getResidentDetectDuration())
            L.d("AlarmService", "registerAlarmAutoCheck,注册下一站自动检测")
            val intent = Intent("auto_check")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.setExact(AlarmManager.RTC, time, operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun registerAlarmAutoJunk() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val milliseconds = if (DebugConfig.isDebug()) {
                1 * 60 * 1000L
            } else {
                1 * 60 * 60 * 24 * 1000L
            }
            val intent = Intent("auto_junk_file")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.setExact(AlarmManager.RTC, milliseconds + System.currentTimeMillis(), operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun registerAlarmAutoSafe() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val milliseconds = if (DebugConfig.isDebug()) {
                TimeUnit.MINUTES.toMillis(1L)
            } else {
                TimeUnit.DAYS.toMillis(1L)
            }
            val intent = Intent("auto_safe")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.setExact(AlarmManager.RTC, milliseconds + System.currentTimeMillis(), operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun registerAlarmConfig() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            var time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1L)
            if (DebugConfig.isDebug()) {
                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15L)
            }
            val intent = Intent("config")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.setExact(AlarmManager.RTC, time, operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs at most once per calendar day: the stored date string is compared with today's
     * formatted date.
     */
    fun checkUpdate() {
        L.d("AlarmService", "checkUpdate执行")
        val nowStr = KeyValueStore.getInstance().getString("last_check_version_date", "")
        val now = TimeUtil.formatDate(System.currentTimeMillis())
        // The date is saved only inside the success callback, so a failed request is retried on
        // the next update alarm.
        if (nowStr == now) { //今天检测过
            return
        }
        try {
            DataManager.getInstance().checkUpdate()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    KeyValueStore.getInstance()
                        .putString("last_check_version_date", TimeUtil.formatDate(System.currentTimeMillis()))
                    // show_update_tip is the inverse of is_lastest.
                    KeyValueStore.getInstance().putBoolean("show_update_tip", !(it.data as VersionModel).is_lastest)
                    if (!(it.data as VersionModel).is_lastest) {
                        //微更新
                        if ((it.data as VersionModel).update_type != 0) {
                            UpdateNotificationHelper.showUpdateNotification((it.data as VersionModel).update_type, (it.data as VersionModel).force_type)
                        }
                    } else { //当前为最新版本
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Removes any notification already posted under this id once the app is up
                        // to date.
                        notificationManager.cancel(1000001)
                    }
                }, { t -> L.d("检测版本错误：${t.message}") })
        } catch (e: Throwable) {
        }
    }

    fun registerAlarmUpdate() {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            var time = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)
            if (DebugConfig.isDebug()) {
                time = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(15L)
            }
            L.d("AlarmService", "registerAlarmUpdate,注册下一站心跳广播")
            val intent = Intent("update")
            intent.setPackage(context.packageName)
            val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            alarmManager.setExact(AlarmManager.RTC, time, operation!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * initialTime is an absolute wall-clock time. RTC_WAKEUP wakes the device; below KitKat set()
     * is used, up to Lollipop setExact(), and from M on setExactAndAllowWhileIdle(), which can
     * also fire in Doze.
     */
    fun scheduleAlarm(initialTime: Long, actionKey: String) {
        val intent = Intent(actionKey)
        intent.setPackage(context.packageName)

        // Built outside the try, so an exception here reaches the caller instead of being logged.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, initialTime, pendingIntent)
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, initialTime, pendingIntent)
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    initialTime,
                    pendingIntent
                )
            }
        } catch (e: Exception) {
            L.i("AlarmService", "3.9.0推送, setAlarmManager 错误 : ${e.printStackTrace()}")
            e.printStackTrace()
        }
    }

    /**
     * PendingIntent matching ignores extras and flags, so this finds the alarm registered for the
     * action whatever flags or extras it was created with.
     */
    fun cancelAlarm(action: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        val operation = PendingIntent.getBroadcast(
            context, 0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(operation)
    }

    /**
     * True only when both storage permissions are granted.
     */
    fun checkStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
    }

    /**
     * romCleanTime and now are compared by day of year; a scan starts only on a day that differs
     * from the last recorded clean.
     */
    fun checkOneDayTrash() {
        L.d("AlarmService", "oneDayCheckTrash执行")
        val romCleanTime = Calendar.getInstance()
        val nowCal = Calendar.getInstance()
        romCleanTime.timeInMillis = RemoteViewManager.instance.romCleanTime
        nowCal.timeInMillis = System.currentTimeMillis()
        if (romCleanTime[Calendar.DAY_OF_YEAR] != nowCal[Calendar.DAY_OF_YEAR]) { //今天内没弹过窗
            // Without storage permission no scan runs, but the log line below is written either
            // way.
            if (checkStoragePermission()) {
                TrashCleanGlobalManager.getInstance().startScan(true, object : TrashCleanGlobalManager.ScanCallback {
                    override fun onComplete() {
                        FileSizeFormatter.format(TrashCleanGlobalManager.getInstance().getTotalSize())
                    }

                    override fun onError(throwable: Throwable) {}
                })
            }
            L.d("AlarmService", "今天内没弹过窗，弹窗")
        } else {
            L.d("AlarmService", "今天内已经弹过窗，不弹窗")
        }
    }


    /**
     * user_report_time is a timestamp before which the report stays hidden; 0 means no such block.
     */
    fun checkUserReport() {
        val now: Long = System.currentTimeMillis()
        val allTime: Long = KeyValueStore.getInstance().getLong("user_report_time", 0)
        if (now < allTime) {
            L.d("AlarmService", "checkUserReport,3天内不可见，时间为:${Date(allTime)}")
            return
        }
        if (!KeyValueStore.getInstance().getBoolean("show_clean_report", true)) {
            L.d("AlarmService", "不弹出使用报告")
            return
        }
        val cal = Calendar.getInstance()
        cal.timeInMillis = now
        val hour = cal[Calendar.HOUR_OF_DAY]
        // Hours 18 through 22 inclusive, so 22:45 qualifies and 23:00 does not.
        if (hour in 18..22) {
            val value = KeyValueStore.getInstance().getLong("time_pop_user_report", 0)
            // Once shown, the report is not shown again on the same day.
            if (DateUtils.isToday(value)) {
                return
            }
            val currentTopPackage =  getTopAppPackage(context)
            if (TextUtils.isEmpty(currentTopPackage)) return
            // Kept in the companion object, so the value is shared by every receiver instance in
            // the process.
            CURRENT_TOP_PACKAGE = currentTopPackage
            L.d("AlarmService", "checkUserReport,CURRENT_TOP_PACKAGE为$CURRENT_TOP_PACKAGE")
            var isActiveFe = isNotSelfPackage(context, CURRENT_TOP_PACKAGE)
            // The report needs the top app to be another app that is also one of the home-screen
            // packages.
            if (isActiveFe) { // 顶层包须在桌面包列表中
                isActiveFe = getHomePackages(context).contains(CURRENT_TOP_PACKAGE)
            }
            if (checkAlarmPermissions(context) && isActiveFe) {
                FloatWindow.instance.showUserReport()
                // The timestamp is saved only after showing, so a failed check lets the next
                // hourly alarm try again the same evening.
                KeyValueStore.getInstance().putLongMmkv("time_pop_user_report", now)
            }
        }
    }

    companion object {
        /**
         * Holds the last top package found by checkUserReport; empty until it first succeeds.
         */
        var CURRENT_TOP_PACKAGE = ""
    }

    /**
     * Same check as checkStoragePermission: true only when both permissions are granted.
     */
    fun hasStoragePermission(): Boolean {
        return PermissionsHelper.hasPermissions(context,
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE")
    }

}
