/*
 * Decides whether the app holds the permissions its features need, builds lists of the ones still
 * missing, picks vendor-specific labels and opens vendor settings pages so the user can grant
 * them. Nearly every function takes a nullable Context and falls back to the application context
 * from AppContextHolder. The missing-permission builders share one usage-stats rule and call
 * isBackgroundPopAllowed, which combines getBackgroundPermission with the stored
 * "open_background_pop_permission" flag. Settings launchers check each Intent against the
 * PackageManager before starting it. The sensitive-permission functions turn a package's requested
 * permissions into integer codes, which getPermissionStringRes maps to string resources.
 */
@file:JvmName("PermissionCheckKt")

package app.ads.interstitial

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.cylerix.android.keepsafe.service.AccelerationService
import com.cylerix.android.keepsafe.util.BackgroundPermission
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.RomUtils
import app.base.AppContextHolder
import com.cylerix.android.keepsafe.constants.getPermissionType
import com.cylerix.android.keepsafe.constants.permissions
import com.pelrivik.android.base.utils.DeviceUtils as RomChecker
import app.storage.AppUtils2
import app.storage.KeyValueStore

/**
 * Returns YES before any SDK check when AppUtils2.getRomBuildTime() is below the first
 * threshold. It falls back to PermissionsHelper only when no earlier rule decides.
 */
fun getBackgroundPermission(context: Context?): BackgroundPermission {
    // A null context falls back to the holder's application context, so callers without an
    // Activity can still call this; the same fallback is used throughout the file.
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    // This build-time check runs before any SDK check, so a ROM built below the first threshold
    // gets YES even on API levels below 21.
    if (AppUtils2.getRomBuildTime() < 1471449600) {
        return BackgroundPermission.YES
    }
    // Below API 21 the answer is CANNOT_JUDGE, which isBackgroundPopAllowed treats as neither YES
    // nor NO and resolves from the stored flag.
    if (Build.VERSION.SDK_INT < 21) {
        return BackgroundPermission.CANNOT_JUDGE
    }
    // Applies only on API 23, and only when the ROM build time is at or below this second threshold.
    if (Build.VERSION.SDK_INT == 23 && AppUtils2.getRomBuildTime() <= 1516204800) {
        return BackgroundPermission.YES
    }
    // This is reached only on API 21 or later, with a build time at or above the first threshold
    // and outside the API 23 case above.
    return if (PermissionsHelper.hasBackgroundStartPermission(ctx)) BackgroundPermission.YES else BackgroundPermission.NO
}

/**
 * Runs three checks in a fixed order: usage stats, then overlay, then background pop. The first
 * one that fails logs under the "Permission" tag and returns false, so the log names only the
 * first gap. The activity is passed straight through and may be null.
 */
fun isDeepAcceleratePermissionAllowed(activity: Activity?): Boolean {
    // Usage stats counts as missing only when it is not granted and PermissionsHelper reports that
    // a settings screen exists for it; a device without that screen passes this step.
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(activity) && PermissionsHelper.isUsageStatsSettingAvailable(activity)) {
        L.logWithTag("Permission", "没开启使用记录权限")
        return false
    }
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasPermission(activity, "android.permission.SYSTEM_ALERT_WINDOW")) {
        L.logWithTag("Permission", "没开启辅助设置权限")
        return false
    }
    if (!isBackgroundPopAllowed(activity)) {
        L.logWithTag("Permission", "没开后台弹出权限")
        return false
    }
    // Reached only after all three checks have passed.
    Log.i("Permission", "isDeepAcceleratePermissionAllowed，全部权限都有了")
    return true
}

/**
 * Only the usage-stats permission is considered, so background pop and overlay gaps never make
 * this true.
 */
fun hasMissingPermissions(): Boolean {
    val list = getUsageStatsPermissionList(AppContextHolder.getInstance().getContext())
    return list.size > 0
}

/**
 * Entries are added in the order background pop, overlay, usage stats. "BACKGROUND_POP" is a
 * marker string used by this file, not an Android permission name, so consumers must compare
 * entries as plain strings.
 */
fun getOverlayMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (!isBackgroundPopAllowed(ctx)) {
        arrayList.add("BACKGROUND_POP")
    }
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasPermission(ctx, "android.permission.SYSTEM_ALERT_WINDOW")) {
        arrayList.add("android.permission.SYSTEM_ALERT_WINDOW")
    }
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

/**
 * Same shape as the overlay list, except that the accessibility-service check replaces the overlay
 * check.
 */
fun getDeepAccelerateMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (!isBackgroundPopAllowed(ctx)) {
        arrayList.add("BACKGROUND_POP")
    }
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    // Compares the enabled accessibility services against the fully qualified class name of
    // AccelerationService.
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.isAccessibilityServiceEnabled(AccelerationService::class.java.name, ctx)) {
        arrayList.add("android.permission.BIND_ACCESSIBILITY_SERVICE")
    }
    return arrayList
}

/**
 * Neither entry here is guarded by an SDK check, so the listener permission can be reported on any
 * API level.
 */
fun getNotificationMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (!isBackgroundPopAllowed(ctx)) {
        arrayList.add("BACKGROUND_POP")
    }
    if (!PermissionsHelper.hasPermission(AppContextHolder.getInstance().getContext(), "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")) {
        arrayList.add("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE")
    }
    return arrayList
}

/**
 * Returns either an empty list or a single usage-stats entry. It is empty below API 21, when the
 * permission is granted, or when no settings screen is available.
 */
fun getUsageStatsPermissionList(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

fun isUnsupportedDevice(context: Context?): Boolean {
    return false
}

/**
 * The vendor checks run top to bottom and the first match wins. A device that matches none of them
 * gets the same resource as the isSamsung branch.
 */
fun getAppUsePermissionName(context: Context?): String {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return when {
        AppUtils2.isOppo() -> ctx.getString(R.string.PhoneBoost_AppUsePermission_OPPO)
        AppUtils2.isVivo() -> ctx.getString(R.string.PhoneBoost_AppUsePermission_VIVO)
        AppUtils2.isHuawei() -> ctx.getString(R.string.PhoneBoost_AppUsePermission_Huawei)
        AppUtils2.isMiui() -> ctx.getString(R.string.PhoneBoost_AppUsePermission_MI)
        AppUtils2.isSamsung() -> ctx.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
        else -> ctx.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
    }
}

/**
 * The branch order and the fallback match getAppUsePermissionName; only the resource family
 * differs.
 */
fun getAccessNotificationsName(context: Context?): String {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return when {
        AppUtils2.isOppo() -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_OPPO)
        AppUtils2.isVivo() -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_VIVO)
        AppUtils2.isHuawei() -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_Huawei)
        AppUtils2.isMiui() -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_MI)
        AppUtils2.isSamsung() -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_Samsung)
        else -> ctx.getString(R.string.Permissionmanagement_Accessnotifications_Samsung)
    }
}

/**
 * Uses the same branch order and fallback as the other label helpers.
 */
fun getAccessibilityPermissionName(context: Context?): String {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return when {
        AppUtils2.isOppo() -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_OPPO)
        AppUtils2.isVivo() -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_VIVO)
        AppUtils2.isHuawei() -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_Huawei)
        AppUtils2.isMiui() -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_MI)
        AppUtils2.isSamsung() -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_Samsung)
        else -> ctx.getString(R.string.PhoneBoost_AccessibilityPermission_Samsung)
    }
}

/**
 * The first branch uses RomChecker.isXiaomi() from DeviceUtils instead of AppUtils2.isMiui(), so
 * the two checks may decide differently. The return type is nullable, but every branch returns a
 * getString result.
 */
fun getSelfStartingPermissionName(context: Context?): String? {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return when {
        RomChecker.isXiaomi() -> ctx.getString(R.string.Selfstarting_SelfstartingPermissionMI)
        AppUtils2.isHuawei() -> ctx.getString(R.string.Selfstarting_SelfstartingPermissionHuawei)
        AppUtils2.isOppo() -> ctx.getString(R.string.Selfstarting_SelfstartingPermissionOPPO)
        AppUtils2.isVivo() -> ctx.getString(R.string.Selfstarting_SelfstartingPermissionVIVO)
        else -> ctx.getString(R.string.Selfstarting_SelfstartingPermissionSuming)
    }
}

/**
 * Returns one resource on every vendor, with no branching.
 */
fun getBackgroundPopPermissionName(context: Context?): String {
    return (context ?: AppContextHolder.getInstance().getContext()).getString(R.string.PhoneBoost_HouTaiPermission)
}

/**
 * Both conditions are required; because && short-circuits, the phone-state check is skipped once
 * usage stats fails.
 */
fun isAllPermissionsGranted(context: Context?): Boolean {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return isUsageStatsPermissionGranted(ctx) && hasReadPhoneStatePermission(ctx)
}

/**
 * Applies the same rule as getUsageStatsPermissionList, with at most one entry.
 */
fun getUsageStatsPermissionNeeded(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

fun hasReadPhoneStatePermission(context: Context?): Boolean {
    return PermissionsHelper.hasPermission(context ?: AppContextHolder.getInstance().getContext(), "android.permission.READ_PHONE_STATE")
}

/**
 * Holds at most two entries: BACKGROUND_POP first, then usage stats.
 */
fun getAllMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (!isBackgroundPopAllowed(ctx)) {
        arrayList.add("BACKGROUND_POP")
    }
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

fun isUsageStatsPermissionGranted(context: Context?): Boolean {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    // This is the logical negation of the list builders' condition, so it returns true exactly
    // when getUsageStatsPermissionList returns an empty list.
    return Build.VERSION.SDK_INT < 21 || PermissionsHelper.hasUsageStatsPermission(ctx) || !PermissionsHelper.isUsageStatsSettingAvailable(ctx)
}

/**
 * Checks usage stats before background pop and logs which of the two failed under the
 * "AlarmService" tag.
 */
fun checkAlarmPermissions(context: Context?): Boolean {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        L.log("AlarmService", "使用权限不满足")
        return false
    }
    if (isBackgroundPopAllowed(ctx)) {
        return true
    }
    L.log("AlarmService", "后台弹出权限不满足")
    return false
}

fun isBackgroundPopAllowed(context: Context?): Boolean {
    var backgroundPermission: BackgroundPermission?
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    // The stored flag is read before any vendor check and defaults to false when it was never
    // written. It decides the result only when the vendor logic cannot.
    var open = KeyValueStore.getInstance().getBoolean("open_background_pop_permission", false)
    return try {
        // On devices where isMiui() is true, getBackgroundPermission decides: YES gives true, NO
        // gives false, and CANNOT_JUDGE uses the stored flag. For example, an API 19 device whose
        // build time is above the first threshold gets CANNOT_JUDGE, so the result is whatever the
        // flag holds.
        if (AppUtils2.isMiui()) {
            backgroundPermission = getBackgroundPermission(ctx)
            when (backgroundPermission) {
                BackgroundPermission.YES -> {
                    return true
                }
                BackgroundPermission.NO -> {
                    return false
                }
                else -> {
                    open
                }
            }
        } else {
            // Devices that match neither isMiui() nor isVivo() always count as allowed; isVivo()
            // devices rely entirely on the stored flag.
            if (!AppUtils2.isVivo()) {
                return true
            }
            open
        }
    } catch (e: Exception) {
        // Any exception thrown during these checks counts as allowed.
        true
    }
}

fun getUsageStatsMissingPermissions(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

/**
 * Opens the system app-details screen for this app's own package, using a "package:" scheme Uri
 * built from ctx.packageName.
 */
fun openAppDetailsSettings(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val packageName = ctx.packageName
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
    intent.data = Uri.fromParts("package", packageName, null)
    // FLAG_ACTIVITY_NEW_TASK is required because ctx may be the application context rather
    // than an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
    // The intent is checked for a matching activity before it is started, so startActivity is
    // never called when nothing can handle it; in that case only a log line is written.
    if (canResolveIntent(intent, ctx)) {
        ctx.startActivity(intent)
    } else {
        L.logWithTag("Permission", "intent is not available!")
    }
}

/**
 * Targets an explicit activity in the com.miui.securitycenter package and passes this app's
 * package name as "extra_pkgname".
 */
fun openMiuiAppPermissionEditor(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
    intent.putExtra("extra_pkgname", ctx.packageName)
    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
    if (canResolveIntent(intent, ctx)) {
        ctx.startActivity(intent)
    } else {
        L.logWithTag("Permission", "Intent is not available!")
    }
}

/**
 * openMiuiPermissionPage sends version 7 here and version 6 to openMiuiAppPermissionEditor; the
 * intent built here targets the same component with the same extra and flags.
 */
fun openMiuiAppPermissionEditorAlt(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
    intent.putExtra("extra_pkgname", ctx.packageName)
    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
    if (canResolveIntent(intent, ctx)) {
        ctx.startActivity(intent)
    } else {
        L.logWithTag("Permission", "Intent is not available!")
    }
}

/**
 * Tries the explicit PermissionsEditorActivity first. If that does not resolve, it retries with an
 * intent bound only to the package, and logs only when both attempts fail.
 */
fun openMiuiPermissionsEditor(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
    intent.putExtra("extra_pkgname", ctx.packageName)
    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
    if (canResolveIntent(intent, ctx)) {
        ctx.startActivity(intent)
        return
    }
    val fallbackIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
    // setPackage without a class lets any activity in that package that handles the action match,
    // which is broader than the explicit component above.
    fallbackIntent.setPackage("com.miui.securitycenter")
    fallbackIntent.putExtra("extra_pkgname", ctx.packageName)
    fallbackIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
    if (canResolveIntent(fallbackIntent, ctx)) {
        ctx.startActivity(fallbackIntent)
    } else {
        L.logWithTag("Permission", "Intent is not available!")
    }
}

/**
 * Tries three components in order and starts the first one that resolveActivity finds. One Intent
 * object is reused, and each attempt overwrites both its action and its class.
 */
fun openVivoPermissionPage(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val intent = Intent()
    intent.putExtra("packagename", ctx.packageName)
    intent.action = "com.vivo.permissionmanager"
    // setClassName returns the same Intent, so resolveActivity sees the component just set, and
    // that component stays on the intent for later steps.
    var resolveActivity = intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity").resolveActivity(ctx.packageManager)
    if (resolveActivity != null) {
        L.log("applyVivoPermission  componentName1 ==> $resolveActivity")
        // startActivityIfResolvable queries the intent again and replaces its flags with
        // FLAG_ACTIVITY_NEW_TASK before starting it.
        startActivityIfResolvable(ctx, intent)
        return
    }
    intent.action = "com.iqoo.secure"
    resolveActivity = intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity").resolveActivity(ctx.packageManager)
    if (resolveActivity != null) {
        L.log("applyVivoPermission  pkg ==> com.iqoo.secure;  componentName ==>> com.iqoo.secure.safeguard.SoftPermissionDetailActivity")
        startActivityIfResolvable(ctx, intent)
        return
    }
    intent.action = "com.iqoo.secure"
    resolveActivity = intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity").resolveActivity(ctx.packageManager)
    if (resolveActivity != null) {
        L.log("applyVivoPermission  pkg ==> com.iqoo.secure;  componentName ==>> com.iqoo.secure.MainActivity")
        startActivityIfResolvable(ctx, intent)
        return
    }
    L.log("applyVivoPermission  pkg ==> com.vivo.permissionmanager;  componentName ==>> com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
    // At this point none of the three components resolved, so startActivityIfResolvable finds no
    // match, returns false and starts nothing.
    startActivityIfResolvable(ctx, intent)
}

/**
 * Drops the first character of the system property and parses the rest as an integer, so "V10"
 * gives 10. A missing property or a parse failure gives -1, and the failure is logged with its
 * stack trace.
 */
fun getMiuiVersionCode(): Int {
    val version = RomUtils.getSystemProperty("ro.miui.ui.version.name")
    if (version != null) {
        try {
            return version.substring(1).toInt()
        } catch (e: Exception) {
            L.logWithTag("Permission", "get miui version code error, version : $version")
            L.logWithTag("Permission", Log.getStackTraceString(e))
        }
    }
    return -1
}

/**
 * Only devices matching isMiui() or isVivo() get a page; every other device gets no action.
 */
fun openPermissionSettings(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    if (AppUtils2.isMiui()) {
        openMiuiPermissionPage(ctx)
    } else if (AppUtils2.isVivo()) {
        openVivoPermissionPage(ctx)
    }
}

/**
 * Versions 5, 6 and 7 each pick their own page, and 8 or higher uses the PermissionsEditor page. A
 * result of -1, or any value below 5, opens nothing.
 */
fun openMiuiPermissionPage(context: Context?) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val miuiVersionCode = getMiuiVersionCode()
    if (miuiVersionCode == 5) {
        openAppDetailsSettings(ctx)
    } else if (miuiVersionCode == 6) {
        openMiuiAppPermissionEditor(ctx)
    } else if (miuiVersionCode == 7) {
        openMiuiAppPermissionEditorAlt(ctx)
    } else if (miuiVersionCode >= 8) {
        openMiuiPermissionsEditor(ctx)
    }
}

/**
 * Applies the same usage-stats rule as the other list builders, with at most one entry.
 */
fun getUsageStatsPermissionItems(context: Context?): ArrayList<String> {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val arrayList = ArrayList<String>()
    if (Build.VERSION.SDK_INT >= 21 && !PermissionsHelper.hasUsageStatsPermission(ctx) && PermissionsHelper.isUsageStatsSettingAvailable(ctx)) {
        arrayList.add("android.permission.PACKAGE_USAGE_STATS")
    }
    return arrayList
}

/**
 * getPackageInfo throws NameNotFoundException when the package is not installed, and this function
 * passes it on to the caller.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun hasBootCompletedPermission(context: Context?, packageName: String?): Boolean {
    val packageManager = (context ?: AppContextHolder.getInstance().getContext()).packageManager
    // requestedPermissions is null when the package declares no permissions, which skips the scan.
    // Otherwise forEach returns true from the function at the first RECEIVE_BOOT_COMPLETED entry.
    packageManager.getPackageInfo(packageName ?: "", PackageManager.GET_PERMISSIONS).requestedPermissions?.let {
        (it.indices)
            .filter { index -> android.Manifest.permission.RECEIVE_BOOT_COMPLETED == it[index] }
            .forEach { return true }
    }
    return false
}

/**
 * A null intent gives false without querying. MATCH_DEFAULT_ONLY limits the query to activities
 * that carry the default category.
 */
fun canResolveIntent(intent: Intent?, context: Context?): Boolean {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    return intent != null && ctx.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
}

/**
 * Returns whether an activity was started, so callers can tell a silent no-op from a real launch.
 */
fun startActivityIfResolvable(context: Context?, intent: Intent): Boolean {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    if (ctx.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size <= 0) {
        return false
    }
    // Plain assignment replaces every flag set earlier, such as NO_HISTORY, with
    // FLAG_ACTIVITY_NEW_TASK alone.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    ctx.startActivity(intent)
    return true
}

/**
 * Returns the number of distinct codes, not the number of permissions. For example, two requested
 * permissions that map to code 0, plus an active accessibility service, give the list [0, 6] and a
 * count of 2.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun getSensitivePermissionCount(context: Context?, packageName: String?): Int {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val list = ArrayList<Int>()
    val packageInfo = ctx.packageManager.getPackageInfo(packageName ?: "", PackageManager.GET_PERMISSIONS)
    packageInfo.requestedPermissions?.forEach { permission ->
        try {
            // A requested permission that the system does not define throws NameNotFoundException;
            // the exception is caught per entry, so that entry is skipped and the scan continues.
            val permissionInfo = ctx.packageManager.getPermissionInfo(permission, 0)
            if (permissions.contains(permissionInfo.name)) {
                val code = getPermissionType(permissionInfo.name)
                if (!list.contains(code)) {
                    list.add(code)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
    // 6: accessibility service, 7: device admin
    if (isAccessibilityEnabledForPackage(ctx, packageName) && !list.contains(6)) {
        list.add(6)
    }
    if (isDeviceAdminActiveForPackage(ctx, packageName) && !list.contains(7)) {
        list.add(7)
    }
    return list.size
}

/**
 * Unlike getSensitivePermissionCount, this version does not throw. An unknown package yields a
 * null permission array, but the accessibility and device-admin checks still run. The callback is
 * invoked synchronously before the function returns.
 */
fun loadSensitivePermissions(context: Context?, packageName: String?, callback: PermissionListCallback) {
    val ctx = context ?: AppContextHolder.getInstance().getContext()
    val list = ArrayList<Int>()
    val packageManager = ctx.packageManager
    // counts system permissions that have no tracked code
    var otherCount = 0
    val requestedPermissions: Array<String>? = try {
        packageManager.getPackageInfo(packageName ?: "", PackageManager.GET_PERMISSIONS)?.requestedPermissions
    } catch (e: Exception) {
        null
    }
    if (requestedPermissions != null) {
        try {
            for (permission in requestedPermissions) {
                // The prefix test has no trailing dot, so any name that starts with that text
                // passes; all other entries are neither coded nor counted.
                if (!permission.startsWith("android.permission")) {
                    continue
                }
                if (permissions.contains(permission)) {
                    val code = getPermissionType(permission)
                    if (!list.contains(code)) {
                        list.add(code)
                    }
                    continue
                }
                // Counted once per entry, with no duplicate check, unlike the tracked codes.
                otherCount++
            }
        } catch (e: Exception) {
        }
    }
    // 6: accessibility service, 7: device admin
    if (isAccessibilityEnabledForPackage(ctx, packageName) && !list.contains(6)) {
        list.add(6)
    }
    if (isDeviceAdminActiveForPackage(ctx, packageName) && !list.contains(7)) {
        list.add(7)
    }
    // The list holds distinct codes in the order they were first seen, followed by 6 and 7 when
    // they apply.
    callback.onResult(list, otherCount)
}

/**
 * title chooses the headline resource; otherwise the detail resource is used. Any code outside 0
 * to 7 falls to the calendar pair. For example, code 6 with title false gives
 * AccessibilityPermission_Detail.
 */
fun getPermissionStringRes(code: Int, title: Boolean): Int {
    return when (code) {
        0 -> if (title) R.string.READ_CONTACTS else R.string.READ_CONTACTS1
        1 -> if (title) R.string.ACCESS_FINE_LOCATION else R.string.ACCESS_FINE_LOCATION1
        2 -> if (title) R.string.READ_PHONE_STATE else R.string.READ_PHONE_STATE1
        3 -> if (title) R.string.SEND_SMS else R.string.SEND_SMS1
        4 -> if (title) R.string.Suspensionball_Permission2 else R.string.AppUsePermission_Detail
        5 -> if (title) R.string.NotifyaccessPermission else R.string.NotifyaccessPermission_Detail
        6 -> if (title) R.string.AccessibilityPermission else R.string.AccessibilityPermission_Detail
        7 -> if (title) R.string.DevicemanagerPermissions else R.string.DevicemanagerPermissions_Detail
        else -> if (title) R.string.READ_CALENDAR else R.string.READ_CALENDAR1
    }
}

/**
 * A null or empty package name returns false before the secure setting is read.
 */
fun isAccessibilityEnabledForPackage(context: Context?, packageName: String?): Boolean {
    if (packageName.isNullOrEmpty()) {
        return false
    }
    val appStr = Settings.Secure.getString(context?.contentResolver, "enabled_accessibility_services")
    if (!appStr.isNullOrEmpty()) {
        // entries look like "package/service", separated by ':'
        val packages = appStr.split(":").map { it.split("/").first() }
        if (packages.isNotEmpty()) {
            var enabled = false
            for (pkg in packages) {
                // Exact match on the package part of each "package/service" entry. Any single
                // match makes the result true.
                if (pkg == packageName) {
                    enabled = true
                }
            }
            return enabled
        }
    }
    return false
}

/**
 * Walks the active admin ComponentNames and returns true if any of them belongs to packageName. A
 * null or empty admin list, or a null or empty package name, gives false.
 */
fun isDeviceAdminActiveForPackage(context: Context?, packageName: String?): Boolean {
    var isAdmin = false
    if (packageName.isNullOrEmpty()) {
        return false
    }
    val devicePolicyManager = context?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    val activeAdmins = devicePolicyManager.activeAdmins
    if (!activeAdmins.isNullOrEmpty()) {
        for (admin in activeAdmins) {
            if (admin.packageName == packageName) {
                isAdmin = true
            }
        }
    }
    return isAdmin
}
