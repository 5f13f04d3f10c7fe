package app.ads.interstitial

import app.analytics.EventTracker
import app.storage.KeyValueStore

/**
 * App-level analytics moments: the home screen's session start, and page/scan starts of the clean
 * features. Everything goes out through EventTracker.
 */
object AnalyticsHelper {

    private var started = false

    /** Home screen created: statistics are set up and the language/VIP user properties sent. */
    fun init() {
        EventTracker.init()
        EventTracker.setUserProperty("is_vip", if (NetworkUtils.isVip()) "Y" else "N")
    }

    /** Counts one app session per process, with the number of home-screen opens so far. */
    fun start() {
        if (started) return
        started = true
        EventTracker.logEvent("App_Session_Start", KeyValueStore.getInstance().getLong("main_open_count", 0L).toString())
    }

    /** The server's user id, attached to later analytics events. */
    @JvmStatic
    fun setUserId(userId: String?) {
        com.cylerix.android.keepsafe.statistics.UpEventUtil.bindUserId(userId)
        EventTracker.setUserProperty("user_id", userId)
    }

    fun onCleanPageStart() {
        EventTracker.logEvent("Clean_Page_Start")
    }

    /** Daily report of the similar-photo data (the caller limits it to once per 25 h). */
    fun reportSimilarData() {
        EventTracker.logEvent("Similar_Data_Report")
    }

    fun trackPageShow() {
        EventTracker.logEvent("Clean_Result_Page_Show")
    }

    @JvmStatic
    fun reportScanStart() {
        EventTracker.logEvent("PictureCleanup_Scan_Start")
    }
}
