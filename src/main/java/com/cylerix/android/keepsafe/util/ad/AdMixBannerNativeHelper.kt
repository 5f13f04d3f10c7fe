/*
 * Wraps one ad unit that mixes banner and native formats, kept in a single field shared by the
 * whole process. loadAd creates that unit on its first call and starts loading. showAd runs a
 * chain of skip checks: server switch, VIP, SDK init, network and foreground. Each failed check
 * reports a skip event. Otherwise it renders into a ViewGroup through displayAd and ties the
 * unit's destruction to a Lifecycle. Both listener classes mostly log and report analytics, but
 * the show listener's delayed-ready callback repeats displayAd with the original container, id and
 * callback. Nothing renders until loadAd has set the field.
 */
package com.cylerix.android.keepsafe.util.ad

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.NetworkUtils
import app.storage.NetworkUtil
import sdk.ads.core.lifecycle.ForegroundMonitor
import app.analytics.EventTracker
import com.cylerix.android.keepsecure.R
import com.syvitia.libs.statistics.CoreEvents
import com.jalvator.ads.optAdApi.ad.OptMixBannerNative
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener
import com.pelrivik.android.base.utils.L

object AdMixBannerNativeHelper {
    /**
     * Null until loadAd runs, and replaced only while null, so repeated loads reuse one instance.
     */
    private var mixBannerNative: OptMixBannerNative? = null

    class AdLoadListener : OptAdLoadListener {
        /**
         * Only success and failure report events; any other status, including null, is only
         * logged.
         */
        override fun onAdLoadEnd(optStatus: OptStatus?, optAdInfo: OptAdInfo?, optAdError: OptAdError?) {
            L.b("ksead-OptMixBannerNative-onAdLoadEnd")
            when (optStatus) {
                OptStatus.STATUS_SUCCESS -> {
                    EventTracker.report("Ads_NM_MixBannerNative_Return", "placementId=" + (optAdInfo?.placementId ?: ""))
                }
                OptStatus.STATUS_FAILED -> {
                    EventTracker.report("Ads_NM_MixBannerNative_Return_failure", "placementId=" + (optAdInfo?.placementId
                            ?: ""))
                }
                else -> {
                }
            }
        }

        override fun onAdLoadFirst(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptMixBannerNative-onAdLoadFirst")
        }

        override fun cannotConcurrencyLoadByPlacementIsLoading() {
            L.b("ksead-OptMixBannerNative-cannotConcurrencyLoadByPlacementIsLoading")
        }
    }

    /**
     * Holds the arguments of the original show so onAdDelayReady can repeat the exact same
     * display.
     */
    class AdShowListener(private val group: ViewGroup?,
                         private val adId: String?,
                         private val callback: (() -> Unit)?)
        : OptAdRenderShowListener {

        override fun onAdClose(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptMixBannerNative-onAdClose")
        }

        override fun onAdReward(optAdInfo: OptAdInfo?, rewardType: Int) {
            L.b("ksead-OptMixBannerNative-onAdReward")
        }

        override fun onAdShowSuccess(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptMixBannerNative-onAdShowSuccess")

            // Show and click events are keyed by positionId, while load events use placementId.
            CoreEvents.Ad.CompoundAd.show(optAdInfo?.positionId ?: "")
        }

        override fun onAdShowFailed(optAdInfo: OptAdInfo?, optAdError: OptAdError?) {
            L.b("ksead-OptMixBannerNative-onAdShowFailed:" + (optAdError?.msg))
            EventTracker.report("Ads_NM_MixBannerNative_NoReady", "ADID=" + (optAdInfo?.positionId ?: "")
                    + ";placementid=" + (optAdInfo?.placementId
                    ?: ""))
        }

        override fun onAdClicked(optAdInfo: OptAdInfo?) {
            L.b("ksead-OptMixBannerNative-onAdClicked")
            CoreEvents.Ad.CompoundAd.click(optAdInfo?.positionId ?: "")
        }

        override fun onAdDelayReady() {
            // Reads the shared field once, so the readiness check and the display work on the same
            // snapshot.
            val optMixBannerNative = mixBannerNative
            optMixBannerNative?.let {
                // Uses the same non-null readiness test as isReady() and displayAd.
                if (it.isReady != null) {
                    displayAd(group, adId, callback)
                }
            }
        }

        override fun onAdRefresh(optAdInfo: OptAdInfo?) {
        }

    }

    fun loadAd() {
        if (mixBannerNative == null) mixBannerNative = OptMixBannerNative("IAD_PUB_1003004")
        // Each call attaches a fresh AdLoadListener.
        mixBannerNative?.loadAd(true, AdLoadListener())
    }

    fun stopAutoLoad() {
        mixBannerNative?.stopAutoLoad()
    }

    fun isReady(): Boolean {
        // False when loadAd has never run, because the field is still null.
        return mixBannerNative?.isReady != null
    }

    /**
     * The first failing check decides the skip type. For example, an offline VIP user reports only
     * SkipType=vip. A null adId is reported and shown as an empty string.
     */
    fun showAd(viewGroup: ViewGroup?, adId_: String?, lifecycle: Lifecycle?, function0: (() -> Unit)?) {
        val adId = adId_ ?: ""
        if (InterstitialAds.isAdDisabledByServer()) {
            EventTracker.report("Ads_NM_MixBannerNative_Skip", "ADID=" + adId
                    + ";SkipType=ServerClose")
        } else {
            if (NetworkUtils.isVip()) {
                EventTracker.report("Ads_NM_MixBannerNative_Skip", "ADID=" + adId
                        + ";SkipType=vip")
            } else if (!InterstitialAds.isSdkInitialized()) {
                EventTracker.report("Ads_NM_MixBannerNative_Skip", "ADID=" + adId + ";SkipType=initFailed")
            } else if (!NetworkUtil.isNetworkAvailable()) {
                // The network type is appended right after NotNetwork with no separator.
                EventTracker.report("Ads_NM_MixBannerNative_Skip", "ADID=" + adId + ";SkipType=NotNetwork"
                        + NetworkUtil.getNetworkType())
            } else {
                if (!ForegroundMonitor.getInstance().isForeground()) {
                    EventTracker.report("Ads_NM_MixBannerNative_Skip", "ADID=" + adId + ";SkipType=Background")
                    return
                }

                // The steps run in order, and any exception is caught and printed. If displayAd
                // throws, no lifecycle observer is added.
                kotlin.runCatching {
                    CoreEvents.Ad.CompoundAd.shouldShow(adId)
                    mixBannerNative?.shouldShow(adId)
                    displayAd(viewGroup, adId, function0)
                    mixBannerNative?.addObserver(lifecycle)
                }.onFailure {
                    it.printStackTrace()
                }
            }
        }
    }

    private fun displayAd(viewGroup: ViewGroup?, adId: String?, function0: (() -> Unit)?) {
        // Readiness is sampled before show. The callback therefore depends on the state before
        // rendering, not after.
        val canShow = mixBannerNative?.isReady != null
        mixBannerNative?.show(viewGroup, adId
                ?: "", R.layout.om_native_ad_list1, AdShowListener(viewGroup, adId, function0))
        if (canShow){
            // The callback is posted to run after the current UI-thread work. With a null
            // container it never runs.
            viewGroup?.post {
                function0?.invoke()
            }
        }
    }

    // Destroys the ad together with the given lifecycle
    fun OptMixBannerNative.addObserver(lifecycle: Lifecycle?) {
        // Each showAd call adds another observer. A null lifecycle adds none, so the unit is then
        // never destroyed here.
        lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> {
                }
            }
        })
    }
}
