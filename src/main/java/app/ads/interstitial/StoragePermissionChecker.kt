package app.ads.interstitial

import android.Manifest
import android.os.Build
import android.os.Environment
import app.base.AppContextHolder
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * Whether the app may read and write shared storage: all-files access from Android 11 on, the
 * read and write permissions before it.
 */
object StoragePermissionChecker {

    @JvmStatic
    fun isGranted(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            PermissionsHelper.hasPermissions(AppContextHolder.getInstance().getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
}
