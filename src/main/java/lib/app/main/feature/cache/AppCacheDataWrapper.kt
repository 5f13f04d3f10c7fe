package lib.app.main.feature.cache

import com.cylerix.android.keepsafe.data.model.AppInfo

/**
 * Process-wide values the security scan page shares: where the scan was started from, whether the
 * last-scan time is to be stored, the risky apps found, and the source names the battery and
 * storage notifications report.
 */
object AppCacheDataWrapper {
    var scanSource: String? = null
    var shouldUpdateScanTime = false
    var appVirusList: MutableList<AppInfo>? = null
    var batteryNotificationType: String? = null
    var storageNotificationType: String? = null
}
