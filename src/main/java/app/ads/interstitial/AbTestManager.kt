package app.ads.interstitial

import com.cylerix.android.keepsafe.util.RemoteConfigUtils

/**
 * The app's A/B groups, read from Remote Config (RemoteConfigUtils); without a fetch every value
 * is the default set there.
 */
object AbTestManager {

    /** Fetches the A/B configuration. */
    fun refresh() {
        RemoteConfigUtils.init()
    }

    /** Whether an interstitial is ready to show. */
    fun isReady(): Boolean = InterstitialAds.isInterstitialReady()

    /** Result page waits 500 ms longer for the ad in the load-time test. */
    fun isDelayEnabled(): Boolean = RemoteConfigUtils.interstitialAdLoadTime == 1

    fun isVirusScanTitleEnabled(): Boolean = RemoteConfigUtils.isVirusScanTest

    /** The VIP page first; the other group buys directly. */
    fun shouldShowVipPage(): Boolean = !RemoteConfigUtils.isDirectPurchase()

    object PlacementFlags {

        @JvmStatic
        fun getPayGroup(): Int = RemoteConfigUtils.directPurchaseGrade

        /** Minutes after install during which pushes are held back (0: none). */
        @JvmStatic
        fun intervalMinutes(): Int = RemoteConfigUtils.startPushMinute

        @JvmStatic
        fun getConfigValue(): Int = RemoteConfigUtils.homeInsertVipGrade

        @JvmStatic
        fun getRcmdCase(): Int = RemoteConfigUtils.shieldButtonText

        @JvmStatic
        fun isAdReady(): Boolean = isReady()

        /** Remote Config's InterstitialAd_best: 1 puts splash and interstitial on the new placement. */
        @JvmStatic
        fun isNewPlacementEnabled(): Boolean = RemoteConfigUtils.interstitialAdBest == 1
    }
}
