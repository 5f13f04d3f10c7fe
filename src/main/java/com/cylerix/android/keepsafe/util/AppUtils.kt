/*
 * Lists apps used recently, installed, on the home screen or marked as system apps, and launches,
 * retries or kills apps by package name. The recent-app and top-app lookups choose a path by SDK
 * level: before API 21 they read running processes or tasks, and from API 21 they read usage
 * events. Every installed-package list comes from getInstalledPackageInfos, then filtered with
 * ownPackageNames, isSystemApp or CheckOutAppsUtils. The other helpers pin home-screen shortcuts
 * that open SplashActivity with a mode extra, check the hour, device model and ROM, and read
 * preferences or the bundled config JSON.
 */
package com.cylerix.android.keepsafe.util

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.constants.TestConstants
import com.cylerix.android.browser.receiver.ShortcutReceiver
import com.cylerix.android.keepsafe.ui.SplashActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.ApkUtil
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Package names treated as this app's own; the recent-app and non-self helpers drop them so the
 * app never reports itself.
 */
private val ownPackageNames = listOf("com.cylerix.android.keepsafe", "com.pelrivik.android.keeplock")

/**
 * Collects distinct package names in first-seen order. Before API 21 it ignores `hours`, reads the
 * running processes and skips system apps. From API 21 it reads usage events from the last `hours`
 * hours and does not check for system apps.
 */
fun getRecentlyUsedAppNames(context: Context, hours: Int): List<String> {
    val allPackageNames = mutableListOf<String>()
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    if (Build.VERSION.SDK_INT < 21) {
        val runningAppProcesses = manager.runningAppProcesses
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return allPackageNames
        }
        for (info in runningAppProcesses) {
            // Only the first package of each process is read, so a process that hosts several
            // packages adds just that one.
            val pkg = info.pkgList[0]
            if (TextUtils.isEmpty(pkg) || ownPackageNames.contains(pkg)) {
                continue
            }
            // Several processes can share one package, so the contains check keeps each name once.
            if (isSystemApp(context, pkg) || allPackageNames.contains(pkg)) {
                continue
            }
            allPackageNames.add(pkg)
        }
    } else {
        val usageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        // Window start: for hours = 8 this is endTime minus 28,800,000 ms.
        val beginTime = endTime - TimeUnit.HOURS.toMillis(hours.toLong())
        // One Event object is reused; getNextEvent overwrites its fields on each pass, so values
        // must be read before the next call.
        val event = UsageEvents.Event()
        val usageEvents = usageStatsManager.queryEvents(beginTime, endTime)
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            // Event type 1 is MOVE_TO_FOREGROUND, so only apps brought to the foreground inside
            // the window count.
            if (event.eventType == 1) {
                val pkg = event.packageName
                LogUtil.logInfo("获取使用过的应用", "pkg为${pkg}")
                if (TextUtils.isEmpty(pkg)) {
                    continue
                }
                if (ownPackageNames.contains(pkg)) {
                    continue
                }
                // A linear contains check removes duplicates, and each package keeps the position
                // of its first foreground event.
                if (allPackageNames.contains(pkg)) {
                    continue
                }
                allPackageNames.add(event.packageName)
            }
        }
    }
    return allPackageNames
}

/***
 * 最近使用的应用列表，8小时内
 */

fun getRecentlyUsedAppsForClean(context: Context): List<String> =
    getRecentlyUsedAppNames(context, 8)

/**
 * 最近使用的应用列表，8小时内
 */

fun getRecentlyUsedApps(context: Context): List<String> {
    // Uses the same eight-hour window as getRecentlyUsedAppsForClean; both pass straight to
    // getRecentlyUsedAppNames.
    return getRecentlyUsedAppNames(context, 8)
}

/**
 * 最近使用的应用列表，1小时内
 */

fun getRecentlyUsedAppsLastHour(context: Context): List<String> {
    return getRecentlyUsedAppNames(context, 1)
}

/**
 * 游戏的包名
 */
private val gamePackageNames = listOf(
    "com.syvitia.android.lordsmobile",
    "com.syvitia.ios.lordsmobile",
    "com.syvitia.android.lordsmobilevn",
    "com.syvitia.ios.lordsmobilevn",
    "com.syvitia.lordsmobile.huawei",
    "com.syvitia.samsung.lordsmobile",
    "com.syvitia.android.lordsmobile_cn",
    "com.syvitia.amazon.lordsmobile",
    "com.syvitia.android.lordsmobile_tw",
    "com.syvitia.ios.lordsonlinetw"
)

/**
 * Returns the fixed game package list itself, the same read-only instance on every call.
 */
fun getGamePackageNames(): List<String> = gamePackageNames

/**
 * 看当前的正在启动的Activity的包名
 */
fun getTopAppPackage(context: Context): String {
    // Stays empty when no running task is found or no foreground event falls in the window, so
    // callers must handle "".
    var topPackageName = ""
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // 5.0以前
        val runningTasks = manager.getRunningTasks(1)
        if (runningTasks != null && !runningTasks.isEmpty()) {
            // getRunningTasks(1) returns at most the top task, and that task's top activity gives
            // the foreground package.
            topPackageName = runningTasks[0].topActivity!!.packageName
        }
    } else {
        //手机的使用信息
        val usageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        // The look-back window is 15 minutes, or 15 seconds when TestConstants.debugMode is set.
        val beginTime =
            endTime - (if (TestConstants.debugMode) TimeUnit.SECONDS else TimeUnit.MINUTES).toMillis(
                15
            )
        val event = UsageEvents.Event()
        //用UsageEvents取程序的使用情况
        val usageEvents = usageStatsManager.queryEvents(beginTime, endTime)
        //用循环取得最近开启的app
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            // Events come in time order, so overwriting on each type-1 event leaves the package
            // most recently brought to the foreground.
            if (event.eventType == 1) {
                topPackageName = event.packageName
            }
        }
    }
    LogUtil.logInfo("AlarmService", "getTopApp为" + topPackageName)
    return topPackageName
}

/**
 * 跳转到第三方应用
 */
fun launchApp(context: Context?, packageName: String?) {
    // A null context falls back to the application context from BaseApp.
    val context = context ?: BaseApp.getInstance().context
    try {
        // For a package that is not installed, getPackageInfo throws; the catch below prints it
        // and nothing is launched.
        val pinfo = context.packageManager.getPackageInfo(packageName, 0)
        val resolveIntent = Intent(Intent.ACTION_MAIN, null)
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        resolveIntent.setPackage(pinfo.packageName)
        val apps: List<ResolveInfo> = context.packageManager.queryIntentActivities(resolveIntent, 0)
        // Takes the first launcher activity found; if the query is empty, next() throws and the
        // catch handles it.
        val ri = apps.iterator().next()
        if (ri != null) {
            val pkgName: String = ri.activityInfo.packageName
            val className: String = ri.activityInfo.name
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName(pkgName, className)
            intent.component = cn
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * 获取已安装列表
 */
fun getInstalledPackageInfos(context: Context): List<PackageInfo> {
    // Copies into a new list, so a failure inside getInstalledPackages gives back whatever was
    // added, possibly an empty list, instead of throwing.
    val packList = mutableListOf<PackageInfo>()
    try {
        val packInfos = context.packageManager.getInstalledPackages(0)
        for (i in packInfos.indices) {
            val pkgInfo = packInfos[i]
            packList.add(pkgInfo)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return packList
}

/**
 * Drops only the packages named in ownPackageNames.
 */
fun getNonSelfPackageInfos(context: Context): List<PackageInfo> =
    getInstalledPackageInfos(context).filter { pkg ->
        !ownPackageNames.contains(pkg.packageName)
    }

/**
 * Calls isSystemApp once per installed package, and each call does its own package lookup and
 * writes a log line.
 */
fun getNonSystemPackageInfos(context: Context): List<PackageInfo> =
    getInstalledPackageInfos(context).filter { pkg ->
        !isSystemApp(context, pkg.packageName)
    }


/**
 * 获取已安装列表，排除 CheckOutAppsUtils 中的应用
 */
fun getFilteredPackageInfos(context: Context): List<PackageInfo> =
    getInstalledPackageInfos(context).filter { pkg ->
        !CheckOutAppsUtils.isTrustedPackage(pkg.packageName)
    }

/**
 * 检测应用是否是系统应用
 */
fun isSystemApp(context: Context, pkgName: String): Boolean {
    var isSystemApp = false
    var pi: PackageInfo? = null
    try {
        // A missing package throws; the error is logged, pi stays null, and the app is then
        // counted as not a system app.
        pi = context.packageManager.getPackageInfo(pkgName, 0)
    } catch (e: Throwable) {
        L.log(e.message, e)
    }
    if (pi != null) {
        // FLAG_SYSTEM has the bit value 1, so masking with it and comparing to 1 tests that bit.
        val isSysApp: Boolean = (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 1
        val isSysUpd: Boolean =
            (pi.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1

        isSystemApp = isSysApp || isSysUpd
    } else {
        // 系统没有该程序
        isSystemApp = false
    }
    // Logs the app label, which is null when the package was not found, together with the result.
    LogUtil.logInfo(
        "isSystemApp",
        "${pi?.applicationInfo?.loadLabel(context.packageManager)}:isSystemApp;${isSystemApp}"
    )
    return isSystemApp
}

/**
 * Compares only with this process's own package name, not with the whole ownPackageNames list.
 */
fun isNotSelfPackage(context: Context, pkgName: String): Boolean =
    context.packageName != pkgName


/**
 * 桌面应用的包名（不含设置） + 自己的包名
 */
fun getHomePackageNames(context: Context): List<String> {
    // Collects every app that answers the HOME intent except com.android.settings, then appends
    // this app's package; if the query fails, only this app is returned.
    val names = mutableListOf<String>()
    /* 以下是获得桌面名的应用包 */
    val packageManager = context.packageManager
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    try {
        val list: List<ResolveInfo> =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (i in list.indices) {
            val res: ResolveInfo = list[i]
            // Settings is left out even when it answers the HOME intent.
            if (res.activityInfo.packageName != "com.android.settings") {
                names.add(res.activityInfo.packageName)
            }
        }
    } catch (ignore: Exception) {

    }
    /* 以下的包在上面的判断中是获得不到的,所以需要加上 */
    names.add(context.packageName)
    LogUtil.logInfo("AlarmService", "getHomesPkg为" + names)
    return names
}

/**
 * 拉起app，重复拉取n次
 */
fun launchAppWithRetry(context: Context?, packageName: String?, retry: Int) {
    // Starts the app through its launch intent and checks after one second whether it is on top;
    // if not, it tries again while retry > 0. For example, retry = 2 allows at most three launch
    // attempts. When no launch intent exists, it falls back once to launchApp, with no retry.
    if (launchPackage(context, packageName)) {
        BaseApp.postDelayed({
            // Inside the delayed block a null context is resolved again to the application context
            // before the foreground check.
            val context = context ?: BaseApp.getInstance().context
            if (!ApkUtil.isPackageOnTop(context, packageName)) {
                if (retry > 0) {
                    L.log("sdfsdfsdfsd234")
                    launchAppWithRetry(context, packageName, retry - 1)
                }
            }
        }, 1000)
    } else {
        launchApp(context, packageName)
    }
}


/**
 * 启动应用程序
 */
fun launchPackage(context: Context?, packageName: String?): Boolean {
    // A null or empty name returns false before any lookup, which sends launchAppWithRetry on to
    // launchApp.
    if (ObjectUtils.isEmpty(packageName)) return false
    val context = context ?: BaseApp.getInstance().context
    try {
        val packageManager = context.packageManager
        // A null launch intent (no launcher entry) gives false; an exception while starting is
        // logged and also gives false.
        return packageManager.getLaunchIntentForPackage(packageName!!)
            ?.let {
                L.log("sdfsdfsdfsd1")
                context.startActivity(it)
                L.log("note info ")
                true
            } ?: run {
            false
        }
    } catch (ignored: Exception) {
        L.log("sdfsdfsdfsd11" + ignored.message)
    }
    return false
}

/**
 * 杀死指定包名的后台任务
 */
fun killBackgroundProcess(context: Context, pakageName: String) {
    try {
        // The literal name "system" is skipped, so no kill request is sent for it.
        if ("system" == pakageName) {
            return
        }
        val activityManger =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and acts only on
        // background processes; any exception is printed and ignored.
        activityManger.killBackgroundProcesses(pakageName)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Fixed list of package names grouped as shopping apps, returned unchanged by
 * getShoppingPackageNames.
 */
private val shoppingPackageNames: List<String> =
    listOf(
        "com.mercadolibre",
        "com.olxmena.horizontal",
        "com.alibaba.aliexpresshd",
        "com.alibaba.intl.android.apps.poseidon",
        "com.contextlogic.wish",
        "com.b2w.americanas",
        "com.amazon.windowshop",
        "com.venteprivee",
        "br.com.dafiti",
        "com.cartaoluiza.app",
        "com.novapontocom.casasbahia",
        "com.sonyericsson.pontofrio",
        "br.com.netshoes.app",
        "br.com.enjoei.app",
        "com.amazon.mShop.android.shopping",
        "com.taobao.htao.android",
        "com.ebay.mobile",
        "trendyol.com",
        "com.taobao.taobao",
        "pl.zabka.apb2c",
        "net.one97.paytm",
        "com.zzkko",
        "com.mi.global.shop",
        "club.fromfactory",
        "com.fixeads.olxmozambique",
        "com.fixeads.olxangola",
        "com.jabong.android",
        "com.airtel.africa.selfcare",
        "com.myntra.android",
        "com.lazada.android",
        "com.bukalapak.android",
        "com.tokopedia.tkpd",
        "blibli.mobile.commerce",
        "com.shopee.id",
        "com.shopee.br",
        "com.shopee.mitra.id",
        "com.shopee.ph",
        "jd.cdyjy.overseas.market.indonesia",
        "id.co.elevenia",
        "com.zalora.android",
        "net.giosis.shopping.id",
        "com.globalegrow.app.gearbest",
        "com.flipkart.android"
    )

fun getShoppingPackageNames(): List<String> = shoppingPackageNames

/**
 * 将购物App创建快捷方式
 */
fun pinShoppingShortcut(context: Context?): Boolean {
    val ctx = context ?: BaseApp.getInstance().context
    // When the launcher cannot pin shortcuts, this returns false without building anything.
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
        val intent = Intent(ctx, SplashActivity::class.java)
        // Mode 35 is stored under intent_param_mode; pinGameShortcut uses 29 under the same key.
        intent.putExtra("intent_param_mode", 35)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The shortcut id is fixed, so repeated requests refer to the same shortcut.
        val shortcut: ShortcutInfoCompat =
            ShortcutInfoCompat.Builder(ctx, "shopping_accelerate_id")
                .setIcon(
                    IconCompat.createWithResource(
                        ctx,
                        R.drawable.ic_shopping_shortcut
                    )
                )
                .setShortLabel(ctx.getString(R.string.Onlineshopping_title))
                .setIntent(intent)
                .build()
        // Both shortcut functions use request code 0 and the same receiver intent, so they share
        // one PendingIntent, whose extras FLAG_UPDATE_CURRENT would refresh.
        val successCallback = PendingIntent.getBroadcast(
            ctx,
            /* request code */ 0,
            Intent(ctx, ShortcutReceiver::class.java),
            /* flags */ PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Returns whether the pin request was sent; the user still has to confirm, and the
        // callback broadcast to ShortcutReceiver comes only after the shortcut is pinned.
        return ShortcutManagerCompat.requestPinShortcut(
            ctx,
            shortcut,
            successCallback.intentSender
        )
    }
    return false
}

/**
 * 将game App创建快捷方式
 */
fun pinGameShortcut(context: Context?): Boolean {
    val ctx = context ?: BaseApp.getInstance().context
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
        val intent = Intent(ctx, SplashActivity::class.java)
        intent.putExtra("intent_param_mode", 29)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Same flow as pinShoppingShortcut, but with the id game_accelerate_id and its own icon
        // and label.
        val shortcut: ShortcutInfoCompat =
            ShortcutInfoCompat.Builder(ctx, "game_accelerate_id")
                .setIcon(
                    IconCompat.createWithResource(ctx, R.drawable.icon_game_shortcut)
                )
                .setShortLabel(ctx.getString(R.string.GameAcceleration_IconName))
                .setIntent(intent)
                .build()
        val successCallback = PendingIntent.getBroadcast(
            ctx,
            /* request code */ 0,
            Intent(ctx, ShortcutReceiver::class.java),
            /* flags */ PendingIntent.FLAG_UPDATE_CURRENT
        )
        return ShortcutManagerCompat.requestPinShortcut(
            ctx,
            shortcut,
            successCallback.intentSender
        )
    }
    return false
}

/**
 * 是否不在夜间时段，0-6点
 */
fun isOutsideNightHours(context: Context? = null): Boolean {
    val context = context ?: BaseApp.getInstance().context
    val calendar: Calendar = Calendar.getInstance()
    // Field 11 is Calendar.HOUR_OF_DAY, which runs 0 to 23 in the default time zone.
    val hour: Int = calendar.get(11)
    // False only when the hour is 0 through 6 and the screen is off. For example, 03:00 with the
    // screen on gives true, 06:59 with it off gives false, and 07:00 gives true.
    return !(0 <= hour && 6 >= hour && !DeviceUtils.isScreenOn(context))
}


/**
 * 检测是否是三星 j 系手机
 */
fun isSamsungJSeries(): Boolean {
    // The manufacturer must equal lowercase "samsung" and the model must start with "SM-J" or
    // "Galaxy J"; a null model counts as no match.
    return "samsung" == DeviceUtils.getManufacturer() && (DeviceUtils.getModel()?.startsWith("SM-J") == true || DeviceUtils.getModel()?.startsWith(
        "Galaxy J"
    ) == true)
}

/**
 * 是否是特化rom
 */
fun isSpecialRom(): Boolean {
    // True if any one of the three DeviceUtils ROM checks holds.
    return DeviceUtils.isCustomRom() || DeviceUtils.isVendorRom() || DeviceUtils.isModifiedRom()
}


/**
 * 刷新pushpsDays时间
 */
fun refreshPushCleanTime() {
    // The timestamp is written only when push_ps_days is above 0; otherwise the stored last time
    // stays unchanged.
    if (SPHelper.getInstance().getInt("push_ps_days", 0) > 0) {
        SPHelper.getInstance().putLongMmkv(
            "do_something_last_time_for_clean_push",
            System.currentTimeMillis()
        )
    }
}

/**
 * 随机得到一些延迟
 */
fun randomDelayMillis(): Long = (1..50).random() * 100L


fun isAndroidApi25(): Boolean {
    // True only on API level 25.
    return Build.VERSION.SDK_INT >= 25 && Build.VERSION.SDK_INT < 26
}

/**
 * 获得当前的groupid
 */
fun getGroupId(context: Context): String {
    // Returns "" when CONFIG_JSON fails to parse or has no g_id key, since getString throws
    // JSONException for a missing key.
    var gId = ""
    try {
        val json = JSONObject(Constants.CONFIG_JSON)
        gId = json.getString("g_id")
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return gId
}
val ApplicationInfo.isSystemApplication: Boolean
    get() {
        // Same flag test as isSystemApp, applied to an ApplicationInfo directly, with no package
        // lookup and no log.
        val isSysApp: Boolean = (this.flags and ApplicationInfo.FLAG_SYSTEM) == 1
        val isSysUpd: Boolean =
            (this.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1
        return isSysApp || isSysUpd
    }

/** The resident notification (id 101) is off: switched off, or inside its first-install block window. */
fun isRemoteViewDisabled(): Boolean = !RemoteViewManager.isEnabled(101)

/** Delay before the shown junk size is refreshed, so several changes in a row give one refresh. */
fun getRefreshDelay(): Long = 1000L
