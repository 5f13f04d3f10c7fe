/*
 * Checks whether the app holds runtime and special permissions, and sends the user either to the
 * runtime dialog or to the system settings page for each one. hasPermission is the single dispatch
 * point: the plural, alias, storage and notification checks all go through it. Runtime requests go
 * through request, which picks an attached Fragment, an Activity host or the context's Activity.
 * Settings pages go through startForResult or start, which do nothing for a null Activity or
 * context and swallow missing-page and security errors. Answers come back to the host through
 * onRequestPermissionsResult or onActivityResult, carrying the request code passed in.
 */
package com.pelrivik.android.base.utils

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Permission checks and the system settings pages that grant them. Runtime requests go through the
 * host (an Activity or Fragment), whose onRequestPermissionsResult receives the answer.
 */
object PermissionsHelper {

    /**
     * This request code is used when the caller gives none. The host must compare against it in
     * onRequestPermissionsResult.
     */
    private const val DEFAULT_REQUEST_CODE = 10086

    /** MIUI app-op "start activities / show pop-ups while in the background". */
    private const val OP_BACKGROUND_START_ACTIVITY = 10021

    // ---- checks ----

    /**
     * Overlay, notification-listener and usage-stats access are special permissions, read from
     * their own settings; shared storage also counts as granted with all-files access; everything
     * else is a runtime permission.
     */
    @JvmStatic
    fun hasPermission(context: Context?, permission: String): Boolean {
        val ctx = context ?: return false
        return when (permission) {
            // Below API 23 the overlay permission needs only the manifest entry, so it counts as
            // granted.
            Manifest.permission.SYSTEM_ALERT_WINDOW -> Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx)
            Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE ->
                NotificationManagerCompat.getEnabledListenerPackages(ctx).contains(ctx.packageName)
            // Usage access is an app-op switched on in Settings, so it is read through AppOps
            // rather than checkSelfPermission.
            Manifest.permission.PACKAGE_USAGE_STATS -> hasUsageStatsPermission(ctx)
            // from Android 11 the app is given all-files access, which covers shared storage
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())) ||
                        ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
            else -> ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * all() on an empty argument list is true, so asking about no permissions returns true even
     * with a null context. Otherwise a null context makes every entry false.
     */
    @JvmStatic
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean =
        permissions.all { hasPermission(context, it) }

    /**
     * Both overloads compile to a String[] parameter on the JVM, so this one needs a different JVM
     * name to avoid a signature clash.
     */
    @JvmStatic
    @JvmName("hasPermissionArray")
    fun hasPermissions(context: Context?, permissions: Array<out String>): Boolean =
        hasPermissions(context, *permissions)

    @JvmStatic
    fun isPermissionGranted(context: Context?, permission: String): Boolean = hasPermission(context, permission)

    @JvmStatic
    fun checkPermission(context: Context?, permission: String): Boolean = hasPermission(context, permission)

    /**
     * Both read and write must pass. From Android 11, all-files access alone satisfies both.
     */
    @JvmStatic
    fun hasStoragePermission(context: Context?): Boolean =
        hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Notification-listener access. */
    @JvmStatic
    fun hasNotificationPermission(context: Context?): Boolean =
        hasPermission(context, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE)

    @JvmStatic
    fun hasUsageStatsPermission(context: Context?): Boolean {
        val ctx = context ?: return false
        // Below API 21 there is no usage-access switch, so access counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true
        return try {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Compares against MODE_ALLOWED only, so an op left at MODE_DEFAULT, or one that was
            // denied, reads as not granted.
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName) ==
                    AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // A failed service lookup, a failed cast or a failed check counts as not granted.
            false
        }
    }

    @JvmStatic
    fun hasUsageAccess(context: Context?): Boolean = hasUsageStatsPermission(context)

    /** Whether the device has a usage-access settings page to send the user to. */
    @JvmStatic
    fun isUsageStatsSettingAvailable(context: Context?): Boolean {
        val ctx = context ?: return false
        // A null result means no activity on the device handles the usage-access settings action,
        // so there is no page to send the user to.
        return Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(ctx.packageManager) != null
    }

    @JvmStatic
    fun canRequestUsageStats(context: Context?): Boolean = isUsageStatsSettingAvailable(context)

    @JvmStatic
    fun isGpsEnabled(context: Context?): Boolean {
        // The safe cast gives null for a null context or a missing service, and the method then
        // returns false.
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @JvmStatic
    fun isGpsOpen(context: Context?): Boolean = isGpsEnabled(context)

    @JvmStatic
    fun isLocationServiceEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // Either the GPS provider or the network provider being enabled counts.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** Whether any accessibility service of this app is switched on. */
    @JvmStatic
    fun isAccessibilitySettingOn(context: Context?): Boolean {
        val ctx = context ?: return false
        // The setting lists services as "package/class" separated by ':'. Matching on the package
        // name plus "/" keeps "com.app" from matching a service of "com.app.other".
        return enabledAccessibilityServices(ctx).any { it.startsWith(ctx.packageName + "/") }
    }

    @JvmStatic
    fun isAccessibilityServiceEnabled(serviceClassName: String, context: Context?): Boolean {
        val ctx = context ?: return false
        val component = ComponentName(ctx.packageName, serviceClassName)
        // unflattenFromString expands a short ".Service" class name to its full form, so both
        // spellings in the setting match. serviceClassName must be fully qualified.
        return enabledAccessibilityServices(ctx).any { ComponentName.unflattenFromString(it) == component }
    }

    private fun enabledAccessibilityServices(context: Context): List<String> {
        val value = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
        // A null or empty setting gives an empty list, so no service counts as enabled.
        return if (TextUtils.isEmpty(value)) emptyList() else value.split(':')
    }

    /**
     * MIUI's background pop-up permission, read from its app-op; other systems have no such
     * switch and count as allowed.
     */
    @JvmStatic
    fun hasBackgroundStartPermission(context: Context?): Boolean {
        val ctx = context ?: return false
        return try {
            val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // The integer-op overload of checkOpNoThrow is not public API, so it is looked up by
            // reflection.
            val method = AppOpsManager::class.java.getMethod(
                "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
            )
            // invoke returns a boxed Integer, which is cast to Int and compared against
            // MODE_ALLOWED.
            method.invoke(appOps, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), ctx.packageName) as Int ==
                    AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // Any reflection or invocation failure returns true, so a failed lookup reads as
            // allowed on every system.
            true
        }
    }

    /**
     * Another name for hasBackgroundStartPermission, with the same result.
     */
    @JvmStatic
    fun hasBackgroundPopPermission(context: Context?): Boolean = hasBackgroundStartPermission(context)

    // ---- runtime requests ----

    @JvmStatic
    fun requestPermissions(context: Context?, host: Any?, vararg permissions: String) =
        request(context, host, DEFAULT_REQUEST_CODE, permissions)

    /**
     * Needs a separate JVM name for the same String[] clash as hasPermissionArray.
     */
    @JvmStatic
    @JvmName("requestPermissionArray")
    fun requestPermissions(context: Context?, host: Any?, permissions: Array<out String>) =
        request(context, host, DEFAULT_REQUEST_CODE, permissions)

    /**
     * Uses the caller's request code instead of the default one.
     */
    @JvmStatic
    fun requestPermissions(context: Context?, host: Any?, requestCode: Int, callback: Any?, vararg permissions: String) =
        request(context, host, requestCode, permissions)

    /**
     * The Activity serves as both the context and the host.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity?, requestCode: Int, permissions: Array<out String>) =
        request(activity, activity, requestCode, permissions)

    /** The request goes to the host when it is a Fragment or Activity, else to the context's Activity. */
    private fun request(context: Context?, host: Any?, requestCode: Int, permissions: Array<out String>) {
        // Copies the array into an Array<String>, because Fragment.requestPermissions does not
        // accept the out-projected Array<out String>.
        val list = arrayOf(*permissions)
        when {
            // A Fragment that is not attached is passed over. The request then falls through to
            // the context's Activity if the context is one.
            host is Fragment && host.isAdded -> host.requestPermissions(list, requestCode)
            host is Activity -> ActivityCompat.requestPermissions(host, list, requestCode)
            // When none of the three branches applies, nothing is requested and no result ever
            // arrives.
            context is Activity -> ActivityCompat.requestPermissions(context, list, requestCode)
        }
    }

    // ---- settings pages ----

    @JvmStatic
    fun openUsageStatsSettings(activity: Activity?, requestCode: Int) =
        startForResult(activity, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode)

    /**
     * openUsageAccessSettings, openUsageAccessSetting, requestUsageAccess and
     * requestUsageStatsPermission all open the same usage-access page.
     */
    @JvmStatic
    fun openUsageAccessSettings(activity: Activity?, requestCode: Int) = openUsageStatsSettings(activity, requestCode)

    @JvmStatic
    fun openUsageAccessSetting(activity: Activity?, requestCode: Int) = openUsageStatsSettings(activity, requestCode)

    @JvmStatic
    fun requestUsageAccess(activity: Activity?, requestCode: Int) = openUsageStatsSettings(activity, requestCode)

    @JvmStatic
    fun requestUsageStatsPermission(activity: Activity?, requestCode: Int) = openUsageStatsSettings(activity, requestCode)

    /** With newTask the page opens in a new task and no result comes back. */
    @JvmStatic
    fun openOverlaySettings(activity: Activity?, requestCode: Int, newTask: Boolean) {
        val ctx = activity ?: return
        // The package URI points the overlay settings page at this app.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.packageName))
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This branch starts the page without asking for a result, so requestCode has no
            // effect when newTask is true.
            start(ctx, intent)
        } else {
            startForResult(activity, intent, requestCode)
        }
    }

    @JvmStatic
    fun requestOverlayPermission(activity: Activity?, requestCode: Int, newTask: Boolean) =
        openOverlaySettings(activity, requestCode, newTask)

    @JvmStatic
    fun requestDrawOverlays(activity: Activity?, requestCode: Int) = openOverlaySettings(activity, requestCode, false)

    @JvmStatic
    fun openAccessibilitySettings(activity: Activity?, requestCode: Int) =
        startForResult(activity, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode)

    /** The app-details page of packageName, or of this app. */
    @JvmStatic
    @JvmOverloads
    fun openAppSettings(activity: Activity?, requestCode: Int, packageName: String? = null) {
        val ctx = activity ?: return
        // A null or empty packageName falls back to this app, so passing "" opens this app's own
        // details page.
        val pkg = if (TextUtils.isEmpty(packageName)) ctx.packageName else packageName
        startForResult(activity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg")), requestCode)
    }

    @JvmStatic
    @JvmOverloads
    fun openPermissionSettings(activity: Activity?, requestCode: Int, packageName: String? = null) =
        openAppSettings(activity, requestCode, packageName)

    /**
     * start adds NEW_TASK when the context is not an Activity, so an application context also
     * works here.
     */
    @JvmStatic
    fun openLocationServiceSettings(context: Context?) = start(context, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

    @JvmStatic
    fun openNetworkSettings(context: Context?) = start(context, Intent(Settings.ACTION_WIRELESS_SETTINGS))

    @JvmStatic
    fun openDevelopmentSettings(context: Context?) =
        start(context, Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))

    /**
     * Opens the system list of battery-optimization settings, not a prompt for this app alone.
     */
    @JvmStatic
    fun openBatteryOptimizationSettings(context: Context?) =
        start(context, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))

    /**
     * Does nothing for a null Activity. ActivityNotFoundException and SecurityException are
     * printed and swallowed, and any other exception propagates to the caller.
     */
    private fun startForResult(activity: Activity?, intent: Intent, requestCode: Int) {
        val act = activity ?: return
        try {
            act.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    private fun start(context: Context?, intent: Intent) {
        val ctx = context ?: return
        // Starting an activity from a non-Activity context such as the Application throws unless
        // NEW_TASK is set. The flag is added to the caller's own Intent object.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
