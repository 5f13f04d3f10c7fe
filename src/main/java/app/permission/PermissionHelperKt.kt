/*
 * Permission helpers: a check for the permission to write system settings, a device-specific text
 * explaining the app usage permission, and a list of permissions still to request. The last two
 * fall back to the app context when given null.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.cylerix.android.battery.R
import com.pelrivik.android.base.utils.PermissionsHelper
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.DeviceUtils

fun isWriteSettingsGranted(context: Context): Boolean {
    // From Android 6.0, writing system settings is a special permission granted on a settings
    // screen, so it is checked with canWrite instead of checkSelfPermission.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.System.canWrite(context)
    } else {
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_SETTINGS) ==
                PackageManager.PERMISSION_GRANTED
    }
}


fun getAppUsePermissionText(context: Context?): String {
    val mContext = context ?: AppContextHolder.getInstance().context
    // Checks run in order and the first vendor match wins; any other device, Samsung included,
    // gets the Samsung text.
    return when {
        DeviceUtils.isOppo() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_OPPO)
        DeviceUtils.isVivo() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_VIVO)
        DeviceUtils.isHuawei() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Huawei)
        DeviceUtils.isMiui() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_MI)
        DeviceUtils.isSamsung() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
        else -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
    }
}

/**
 * 需要监测的权限
 */
fun getMissingPermissions(context: Context?): ArrayList<String> {
    val mContext = context ?: AppContextHolder.getInstance().context
    val permission = ArrayList<String>()
    // Usage stats access exists from API 21. It is listed only when it is not yet granted and the
    // device has the settings screen to grant it, so older devices and devices without that screen
    // get an empty list.
    if (Build.VERSION.SDK_INT >= 21) {
        if (!PermissionsHelper.hasUsageStatsPermission(mContext) && PermissionsHelper.isUsageStatsSettingAvailable(mContext)) {
            permission.add(Manifest.permission.PACKAGE_USAGE_STATS)
        }
    }

    return permission
}
