/*
 * Implements WifiHelper's permission checks for the home Features tab and holds back a scan until
 * storage access exists. requestScan runs the scan at once when access is present. Otherwise it
 * stores the scan in pendingScan and opens the all-files settings screen (Android 11+) or the
 * runtime permission request. onStorageGranted later runs the stored scan and clears it; release
 * drops both the stored scan and the view.
 */
package lib.app.feature.core.ui.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import app.analytics.EventTracker
import app.ui.wifi.WifiHelper
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * Presenter of the Features tab: asks for the location permission (Wi-Fi check) and the storage
 * permission (full scan) and runs the scan that waited on it once granted.
 */
class FunctionPresenter(private val context: Context?, private var view: HomeView?) : WifiHelper {
    /**
     * Holds at most one waiting scan; a newer requestScan replaces an older one that has not run
     * yet.
     */
    private var pendingScan: (() -> Unit)? = null

    override fun isLocationPermissionGranted(): Boolean =
        PermissionsHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

    override fun requestLocationPermission(activity: Activity?) {
        PermissionsHelper.requestPermissions(activity, view, 997, view,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * From Android 11 only all-files access counts; below that version both storage permissions
     * are needed.
     */
    override fun isReady(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
        else PermissionsHelper.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Below Android 11 this is always true, so there isReady alone decides.
     */
    override fun isEnabled(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()

    /**
     * The defaults are request code 996 and the enabled check switched on.
     */
    override fun requestScan(callback: (() -> Unit)?) = requestScan(callback, 996, true)

    override fun requestScan(callback: (() -> Unit)?, requestCode: Int, checkEnabled: Boolean) {
        // A null callback falls back to the view's full-scan action; with no view either, nothing
        // runs.
        val run = callback ?: view?.fullScanCallback()
        if (isReady() && (!checkEnabled || isEnabled())) {
            run?.invoke()
            return
        }
        pendingScan = run
        // Without a view or activity nothing is requested, but the scan still stays pending.
        val activity = view?.getBaseActivity() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the scan needs all-files access; MainActivity runs the scan on return.
            try {
                activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.packageName)), requestCode)
            } catch (e: Exception) {
                // This fallback opens the general all-files list when the package-specific screen
                // can't be started. An exception from this call is not caught.
                activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode)
            }
        } else {
            PermissionsHelper.requestPermissions(activity, view, requestCode, view,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onLocationGranted() {
        EventTracker.logEvent("homepage_location_agree")
    }

    override fun onStorageGranted() {
        // The field is cleared before invoking, so that if the scan itself calls requestScan, the
        // scan it stores is not wiped afterwards.
        val run = pendingScan
        pendingScan = null
        run?.invoke()
    }

    override fun release() {
        pendingScan = null
        view = null
    }
}
