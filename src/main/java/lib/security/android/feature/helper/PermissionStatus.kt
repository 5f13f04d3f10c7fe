package lib.security.android.feature.helper

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.ads.interstitial.PermissionsScanListener
import com.cylerix.android.keepsafe.constants.getPermissionType

/**
 * Reads which listed dangerous permissions the app requests: the distinct types of those granted,
 * and the number refused. An app that is not installed reports an empty list and 0.
 */
fun collectPermissionStatus(context: Context, packageName: String?, listener: PermissionsScanListener) {
    val info = try {
        context.packageManager.getPackageInfo(packageName ?: "", PackageManager.GET_PERMISSIONS)
    } catch (e: Exception) {
        null
    }
    val granted = ArrayList<Int>()
    var refused = 0
    info?.requestedPermissions?.forEachIndexed { i, permission ->
        val type = getPermissionType(permission)
        if (type < 0) return@forEachIndexed
        val flags = info.requestedPermissionsFlags?.getOrNull(i) ?: 0
        if (flags and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0) {
            if (type !in granted) granted.add(type)
        } else {
            refused++
        }
    }
    listener.onPermissionsScanned(granted, refused)
}
