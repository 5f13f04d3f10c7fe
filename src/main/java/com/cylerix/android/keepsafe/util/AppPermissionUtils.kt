package com.cylerix.android.keepsafe.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.cylerix.android.keepsafe.constants.permissions

/** Which of the listed dangerous permissions an app asks for, and whether it starts itself. */
object AppPermissionUtils {

    /** How many of the permissions in PermissionConstants the app requests; 0 when not installed. */
    @JvmStatic
    fun getDangerousPermissionCount(context: Context, packageName: String): Int {
        val requested = try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        } catch (e: Exception) {
            null
        } ?: return 0
        return requested.distinct().count { it in permissions }
    }

    /** The app has a receiver for the boot broadcast, so it starts itself after a restart. */
    @JvmStatic
    fun isSelfStarting(context: Context, packageName: String): Boolean =
        context.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED), 0)
            .any { it.activityInfo?.packageName == packageName }
}
