package app.ads.interstitial

import app.storage.KeyValueStore

/**
 * Start-up bookkeeping: counts home-screen opens (main_open_count) and remembers whether a feature
 * was started since the home screen opened (first_feature_started).
 */
object AppStartupHelper {

    @Volatile
    private var featureStarted = false

    fun init() {
        featureStarted = false
        val store = KeyValueStore.getInstance()
        store.putLong("main_open_count", store.getLong("main_open_count", 0L) + 1)
    }

    @JvmStatic
    fun notifyStartActivity() {
        if (!featureStarted) {
            featureStarted = true
            KeyValueStore.getInstance().putBoolean("first_feature_started", true)
        }
    }
}
