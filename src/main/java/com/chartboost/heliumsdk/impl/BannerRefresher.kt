/*
 * Drives automatic refresh for one banner ad, held by a weak reference, by listening on the
 * default EventBus for load and show events whose placement name matches its own. The first
 * successful show, when refreshing is allowed, enables a RefreshTimer that is built lazily with
 * the placement's refresh time. Each later load result restarts that timer, either counting a
 * retry or clearing it, and the timer's callback reloads the banner once it has been shown.
 * cancelRefresh stops the pending callback and either clears or adds to the viewed time. Once the
 * banner has been collected, the next event unregisters this instance.
 */
package com.chartboost.heliumsdk.impl

import android.os.SystemClock
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.utils.LogController
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

internal class BannerRefresher(private val heliumBannerAdRef: WeakReference<HeliumBannerAd>) {

    companion object {
        private const val RETRY_REFRESH_TIME = 3

        private const val MAX_RETRY_REFRESH_TIME = 240
    }

    /**
     * Becomes null once the banner has been garbage collected, so every event handler checks it
     * first.
     */
    private val currentAd : HeliumBannerAd?
        get() = heliumBannerAdRef.get()

    /**
     * Zero until the first successful show, and the timer callback reloads only after that.
     */
    private var shownCount = 0

    /**
     * Only from the second successful load on does a load lead to a show from this class.
     */
    private var loadedCount = 0

    private val placementName : String
        get() {
            val ad = currentAd ?: return ""
            return ad.placementName
        }

    init {
        // Subscribes on construction, so load and show events reach this instance from the start,
        // until the first event after its banner is gone.
        EventBus.getDefault().register(this)
    }

    /**
     * Built on first use, reading the placement at that moment: if placementLimits maps "home" to
     * 60, the timer gets 60, and an unlisted placement gets 30.
     */
    private val refreshConfig: RefreshTimer by lazy {
        val placement = placementName
        val placementLimits = BannerPlacements.placementLimits
        val refreshTime = if (!placementLimits.containsKey(placement)) 30 else placementLimits.getValue(placement)
        RefreshTimer(refreshTime,
            MAX_RETRY_REFRESH_TIME,
            RETRY_REFRESH_TIME,
            InMobiUtil {
                // Listeners are suppressed before the reload.
                if (shownCount > 0) {
                    currentAd?.setShouldSuppressListeners(true)
                    currentAd?.let {
                        HeliumSdk.load(it)
                    } ?: LogController.e("The Helium SDK Banner reference is missing on load")
                }
            })
    }

    /**
     * A placement that is absent or has a positive limit refreshes, while a limit of 0 turns
     * refresh off for that placement.
     */
    private fun shouldRefresh() : Boolean {
        val placement = placementName
        val placementLimits = BannerPlacements.placementLimits
        return !placementLimits.containsKey(placement) || placementLimits.getValue(placement) > 0
    }

    @Subscribe
    fun onHeliumAdLoaded(event: AdLoadedEvent) {
        if (currentAd == null) {
            EventBus.getDefault().unregister(this)
            return
        }
        if (event.heliumBannerAd.placementName == placementName) {
            // A failed load adds a retry and restarts the timer, but it is not counted and is not
            // followed by a show.
            if (event.exception != null) {
                if (refreshConfig.enabled) {
                    refreshConfig.retryCount++
                    refreshConfig.viewedTime = 0L
                    refreshConfig.refresh()
                }
                return
            }

            if (refreshConfig.enabled) {
                // A successful load resets retries before restarting the timer.
                refreshConfig.retryCount = 0
                refreshConfig.viewedTime = 0L
                refreshConfig.refresh()
            }
            loadedCount++

            if (shouldRefresh() && loadedCount > 1) {
                currentAd?.let {
                    HeliumSdk.show(it)
                } ?: LogController.e("The Helium SDK Banner reference is missing on show")
            }
        }
    }

    @Subscribe
    fun onHeliumAdShown(event: AdShownEvent) {
        if (currentAd == null) {
            EventBus.getDefault().unregister(this)
            return
        }
        if (event.exception != null) {
            return
        }
        if (event.heliumBannerAd.placementName != placementName) {
            return
        }

        // Only the first successful show enables the timer, and it runs a refresh that was
        // waiting.
        if (shownCount == 0 && shouldRefresh()) {
            refreshConfig.enabled = true
            refreshConfig.viewedTime = 0L
            if (refreshConfig.refreshPending) {
                refreshConfig.refreshPending = true
                refreshConfig.refresh()
                refreshConfig.refreshPending = false
            }
        }
        shownCount++
    }

    /**
     * With resetCount true the timer is disabled and viewed time is zeroed; otherwise elapsed
     * uptime is added, so startTime 10000 and now 25000 adds 15000 ms.
     */
    fun cancelRefresh(resetCount: Boolean) {
        LogController.i("Helium AdRefresherCallback cancel.")
        refreshConfig.refreshPending = false
        // Removing the runnable keeps any scheduled refresh from firing after the cancel.
        refreshConfig.handler.removeCallbacks(refreshConfig.refreshRunnable)
        if (resetCount) {
            refreshConfig.viewedTime = 0L
            refreshConfig.enabled = false
        } else {
            refreshConfig.viewedTime += SystemClock.uptimeMillis() - refreshConfig.startTime
        }
        LogController.i("Helium AdRefresherCallback reset timer. Viewed for: ${refreshConfig.viewedTime}")
    }
}
