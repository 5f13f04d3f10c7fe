package app.ads.interstitial

import com.cylerix.android.keepsafe.util.RemoteConfigUtils

/** Timing settings read from Remote Config (RemoteConfigUtils). */
object RetryConfig {

    /** Delay before the ads are tried again: Remote Config's InterstitialAd_load_interval. */
    @JvmStatic
    fun getRetryDelay(): Int = RemoteConfigUtils.interstitialAdLoadInterval
}
