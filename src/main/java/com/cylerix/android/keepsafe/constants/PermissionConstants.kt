/*
 * Lists Android permission names in a fixed order and maps a permission name to a numbered type by
 * its position in that array. Following the comment above the array, indexes 0–2 give type 0, 3–4
 * give type 1, 5–11 give type 2, 12–16 give type 3, and 17 to 20 give types 4 to 7 in turn.
 */
package com.cylerix.android.keepsafe.constants

import android.Manifest
import com.blankj.utilcode.util.ObjectUtils

/*
* 权限类型： 0、通讯录；1、位置；2、电话；3、短信；4、使用情况访问权限；5、通知使用权；6、无障碍服务；7、设备管理器应用
* */
val permissions: Array<String> = arrayOf(

    Manifest.permission.READ_CONTACTS,
    Manifest.permission.WRITE_CONTACTS,
    Manifest.permission.GET_ACCOUNTS,

    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,

    Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.CALL_PHONE,
    Manifest.permission.READ_CALL_LOG,
    Manifest.permission.WRITE_CALL_LOG,
    "com.android.voicemail.permission.ADD_VOICEMAIL",
    Manifest.permission.USE_SIP,
    Manifest.permission.PROCESS_OUTGOING_CALLS,

    Manifest.permission.SEND_SMS,
    Manifest.permission.RECEIVE_SMS,
    Manifest.permission.READ_SMS,
    Manifest.permission.RECEIVE_WAP_PUSH,
    Manifest.permission.RECEIVE_MMS,

    Manifest.permission.PACKAGE_USAGE_STATS,
    Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE,
    Manifest.permission.BIND_ACCESSIBILITY_SERVICE,

    Manifest.permission.BIND_DEVICE_ADMIN
)

/**
 * Returns -1 for an empty name or for any name not in the array. For example,
 * ACCESS_COARSE_LOCATION is at index 4 and returns 1, and READ_SMS is at index 14 and returns 3.
 */
fun getPermissionType(permissionName: String): Int {
    if (ObjectUtils.isEmpty(permissionName)) {
        return -1
    }
    when {
        // Matching goes by array index, so inserting or reordering entries in permissions shifts
        // the type of every entry after that point.
        permissions[0] == permissionName || permissions[1] == permissionName || permissions[2] == permissionName -> return 0
        permissions[3] == permissionName || permissions[4] == permissionName -> return 1
        permissions[5] == permissionName || permissions[6] == permissionName ||
                permissions[7] == permissionName || permissions[8] == permissionName ||
                permissions[9] == permissionName || permissions[10] == permissionName ||
                permissions[11] == permissionName ->

            return 2
        permissions[12] == permissionName || permissions[13] == permissionName ||
                permissions[14] == permissionName || permissions[15] == permissionName ||
                permissions[16] == permissionName ->

            return 3
        permissions[17] == permissionName -> return 4
        permissions[18] == permissionName -> return 5
        permissions[19] == permissionName -> return 6
        permissions[20] == permissionName -> return 7
        else -> return -1
    }
}
