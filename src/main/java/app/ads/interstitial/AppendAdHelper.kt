/*
 * Keeps a global counter that blocks interstitials: an ad may show only while adCount is 0 or
 * below. Callers raise the counter with incrementAdCount, lower it with decrementAdCount, which
 * stops at 0, and clear it with resetAdCount. showAdIfAllowed checks the counter and then passes
 * the request to InterstitialAds. The counter is an unsynchronized field, so all callers share one
 * value.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context

import com.cylerix.android.keepsafe.util.ADFrom
import com.pelrivik.android.base.utils.L

object AppendAdHelper {
    const val TAG = "AppendAdHelper"
    @JvmField
    var adCount = 0

    fun resetAdCount() {
        adCount = 0
        L.logFormat(TAG + " 重置模块广告次数 " + adCount)
    }

    fun incrementAdCount() {
        adCount++
    }

    fun decrementAdCount() {
        // Clamped so that extra decrements cannot push the count below 0.
        adCount--
        if (adCount < 0) adCount = 0
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. The return value says
     * whether the show was attempted.
     */
    fun showAdIfAllowed(context: Context, adFrom: ADFrom): Boolean {
        val canShow = canShowAd(adFrom)
        if (canShow) {
            InterstitialAds.showInterstitial(context as Activity, adFrom)
        }
        return canShow
    }

    fun canShowAd(adFrom: ADFrom): Boolean {
        val canShow = adCount <= 0
        L.logFormat(TAG + " 是否能显示广告 canShow:" + canShow + "  adFrom:" + adFrom + " ")
        return canShow
    }

    fun getRetryDelay(): Int = InterstitialAds.getRetryDelay()

    /** A screen loads its ad position ahead (100710072: the bottom banner). */
    fun load(position: Int) = InterstitialAds.load(position)
}
