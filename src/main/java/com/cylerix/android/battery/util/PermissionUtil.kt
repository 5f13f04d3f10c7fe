/*
 * Permission helpers: whether the app may change system settings, which brand-specific hint string
 * to show for usage access, and which permissions still need requesting. When given null, the two
 * context-taking helpers fall back to the application context from BaseApp.
 */
package com.cylerix.android.battery.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.cylerix.android.battery.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper

fun canWriteSettings(context: Context): Boolean {
    // From API 23, write-settings access is a special grant read through Settings.System.canWrite,
    // and older versions use the ordinary permission check.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.System.canWrite(context)
    } else {
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED
    }
}
/**
 *  获取权限提示信息
 */
fun getPermissionTip(context: Context?): String {
    val context = context ?: BaseApp.getInstance().getContext()
    val tipRes = when {
        DeviceUtils.isOppo() -> {
            R.string.PhoneBoost_AppUsePermission_OPPO
        }
        DeviceUtils.isVivo() -> {
            R.string.PhoneBoost_AppUsePermission_VIVO
        }
        DeviceUtils.isHuawei() -> {
            R.string.PhoneBoost_AppUsePermission_Huawei
        }
        DeviceUtils.isXiaomi() -> {
            R.string.PhoneBoost_AppUsePermission_MI
        }
        DeviceUtils.isSamsung() -> {
            R.string.PhoneBoost_AppUsePermission_Samsung
        }
        else -> {
            R.string.PhoneBoost_AppUsePermission_Samsung
        }
    }
    return context.getString(tipRes)
}
/**
 * 获取设备所需权限
 */
fun getRequiredPermissions(context: Context?): ArrayList<String> {
    val context = context ?: BaseApp.getInstance().getContext()
    val permissions = ArrayList<String>()
    // 低于 LOLLIPOP 时不需要该权限
    val canGetUsageStats = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        PermissionsHelper.hasUsageStatsPermission(context)
    } else {
        true
    }
    // The usage-stats permission is added only when it is missing and PermissionsHelper says it
    // can be requested; otherwise the returned list is empty.
    if (!canGetUsageStats && PermissionsHelper.canRequestUsageStats(context)) {
        permissions.add(Manifest.permission.PACKAGE_USAGE_STATS)
    }
    return permissions
}
