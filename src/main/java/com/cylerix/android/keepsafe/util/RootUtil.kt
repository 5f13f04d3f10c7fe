package com.cylerix.android.keepsafe.util

import android.os.Build
import java.io.File

/** Whether the device is rooted: a build signed with test keys, or an su binary on a usual path. */
object RootUtil {
    private val SU_PATHS = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"
    )

    @JvmStatic
    fun isRooted(): Boolean = Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
}
