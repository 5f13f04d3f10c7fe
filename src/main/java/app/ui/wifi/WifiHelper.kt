package app.ui.wifi

import android.app.Activity

/**
 * Permission state behind the Features tab's Wi-Fi check and full scan: location for Wi-Fi,
 * storage (and all-files access from Android 11) for the scan. A granted request runs the
 * callback that waited on it.
 */
interface WifiHelper {
    fun isLocationPermissionGranted(): Boolean

    fun requestLocationPermission(activity: Activity?)

    /** Storage permission held. */
    fun isReady(): Boolean

    /** All-files access held where the system has it. */
    fun isEnabled(): Boolean

    fun requestScan(callback: (() -> Unit)?)

    fun requestScan(callback: (() -> Unit)?, requestCode: Int, checkEnabled: Boolean)

    fun onLocationGranted()

    fun onStorageGranted()

    fun release()
}
