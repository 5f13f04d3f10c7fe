package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.permission.getAppUsePermissionText
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * Permission checks shared by the boosters and the app lock: usage access, the ROM's app-list
 * permission and background pop-ups.
 */
object GameUtil {

    private const val APP_LIST_PERMISSION = "com.android.permission.GET_INSTALLED_APPS"

    /** The permissions still missing (usage access where the device has a screen for it). */
    @JvmStatic
    fun getMissingPermissions(context: Context?): ArrayList<String> = app.permission.getMissingPermissions(context)

    @JvmStatic
    fun getMissingUsagePermissions(context: Context?): ArrayList<String> = getMissingPermissions(context)

    /** Whether a caller that just sent the user to settings should poll until access is granted. */
    @JvmStatic
    fun shouldWaitForPermission(context: Context?): Boolean = getMissingPermissions(context).isNotEmpty()

    @JvmStatic
    fun shouldCheckPermission(context: Context?): Boolean = shouldWaitForPermission(context)

    @JvmStatic
    fun hasBackgroundPopPermission(context: Context?): Boolean = PermissionsHelper.hasBackgroundPopPermission(context)

    /** The usage-access row's text for this ROM. */
    @JvmStatic
    fun getStasText(context: Context?): String = getAppUsePermissionText(context)

    @JvmStatic
    fun hasAppListPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, APP_LIST_PERMISSION) == PackageManager.PERMISSION_GRANTED

    /** Opens this app's settings page, where the ROM lists its app-list permission. */
    @JvmStatic
    fun requestAppListPermission(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The installed packages as far as the app may read them; empty while the ROM withholds the list. */
    @JvmStatic
    fun getAppList(context: Context): List<PackageInfo> = try {
        context.packageManager.getInstalledPackages(0)
    } catch (e: Exception) {
        emptyList()
    }

    /** Whether the foreground app can be read now (usage access granted), which the lock's polling needs. */
    @JvmStatic
    fun isGameRunning(context: Context?): Boolean = PermissionsHelper.hasUsageStatsPermission(context)
}
