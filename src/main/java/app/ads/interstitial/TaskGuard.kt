package app.ads.interstitial

import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.util.RemoteConfigUtils

/**
 * Background jobs that end in a notification (auto check, daily trash, power, auto safe) wait out
 * the first minutes after install, the same window in which pushes are blocked.
 */
object TaskGuard {
    @JvmStatic
    fun shouldSkip(): Boolean {
        val minutes = RemoteConfigUtils.startPushMinute
        if (minutes <= 0) {
            return false
        }
        val firstInstallTime = KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0)
        return System.currentTimeMillis() - firstInstallTime < minutes * 60 * 1000L
    }
}
