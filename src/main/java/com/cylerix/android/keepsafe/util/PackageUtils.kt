package com.cylerix.android.keepsafe.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

/** Installed-package lookups for the permission scans. */
object PackageUtils {

    /** Every installed package with its requested permissions, or null when the lookup fails. */
    @JvmStatic
    fun getInstalledPackages(context: Context): List<PackageInfo>? = try {
        context.packageManager.getInstalledPackages(android.content.pm.PackageManager.GET_PERMISSIONS)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun isSystemApp(info: ApplicationInfo?): Boolean =
        info != null && info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

    /** An app a person can open: it has a launcher entry. */
    @JvmStatic
    fun isValidApp(context: Context, packageName: String): Boolean =
        context.packageManager.getLaunchIntentForPackage(packageName) != null
}
