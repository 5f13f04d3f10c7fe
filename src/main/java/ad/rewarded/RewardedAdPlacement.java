/*
 * Per-placement facade for rewarded ads. Loading, the completion check and removal are delegated
 * to the rewarded manager singleton, while show and getAdInfo read the ready ad from the shared
 * AdPool. show keeps the ad it takes in currentAd, so destroy can release that ad's underlying ad
 * after the manager has dropped the loader.
 */
package ad.rewarded;

import android.app.Activity;

import com.jalvator.ads.optActualAd.ad.ActualAdRewarded;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import ad.wrapper.BaseAd;
import ad.wrapper.RewardedAd;
import sdk.ads.core.placement.nativead.AdPool;

/**
 * Rewarded ad placemeny logical controller.
 */
public class RewardedAdPlacement {
    public String placementId;
    /**
     * Holds the ad last taken from the pool by show. It is null after a failed show or after
     * destroy.
     */
    public RewardedAd currentAd;

    public RewardedAdPlacement(String placementId) {
        this.placementId = placementId;
    }

    public void load(boolean isAuto, OptAdLoadListener loadListener) {
        RewardedAdManager.getInstance().loadAd(placementId, isAuto, loadListener);
    }

    public void reportEvent(String eventSpecifyPlacement) {
        // Passes the same type code 4 that getAdInfo reports.
        EventReporter.reportPlacementEvent(placementId, eventSpecifyPlacement, 4);
    }

    public void remove() {
        RewardedAdManager.getInstance().stopAndRemove(placementId);
    }

    public void show(Activity activity, String viewName, OptAdShowListener showListener) {
        // currentAd is overwritten before the null check, so a show with no ad also drops the
        // reference to the previously shown ad.
        currentAd = (RewardedAd) AdPool.getInstance().getAd(placementId);
        if (currentAd == null) {
            if (showListener != null) {
                showListener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0,
                                OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
            return;
        }

        // Without ad info the platform check is skipped and the ad is shown whatever the
        // foreground state.
        if (currentAd.getAdInfo() != null) {
            int platformId = currentAd.getAdInfo().getPlatformId();
            // ads of platforms 4 and 6 are not shown while the app is in the background
            if (platformId == 4 || platformId == 6) {
                if (!ForegroundMonitor.getInstance().isForeground()) {
                    if (showListener != null) {
                        showListener.onAdShowFailed(null,
                                new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0,
                                        OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                    }
                    return;
                }
            }
        }

        currentAd.show(activity, viewName, showListener);
        // The ad leaves the pool after show is called, whatever the outcome of the show. currentAd
        // still holds it for destroy.
        AdPool.getInstance().removeAd(currentAd);
    }

    public boolean isLoadComplete() {
        return RewardedAdManager.getInstance().isAdLoadComplete(placementId);
    }

    public OptAdInfo getAdInfo(String eventSpecifyPlacement) {
        // 4 is the ad type code used for rewarded ads
        EventReporter.reportAdInfoRequest(placementId, 4,  eventSpecifyPlacement);

        BaseAd ad = AdPool.getInstance().getAd(placementId);
        // A pool entry whose wrapped ad is null counts as no ad and is reported as an unsuccessful
        // lookup.
        if (ad == null || ad.getAd() == null) {
            EventReporter.reportAdInfoResult(placementId, 4,  eventSpecifyPlacement, false);
            return null;
        }

        EventReporter.reportAdInfoResult(placementId, 4,  eventSpecifyPlacement, true);
        // Expects the pool entry for this placement to wrap an ActualAdRewarded; any other type
        // makes the cast throw.
        return ((ActualAdRewarded) ad.getAd()).getAdInfo();
    }

    public void destroy() {
        // The loader is dropped first, then the last shown ad is destroyed and cleared. A second
        // call therefore finds no currentAd to release.
        RewardedAdManager.getInstance().destroyAd(placementId);

        if (currentAd != null && currentAd.getAd() != null) {
            currentAd.getAd().destroy();
        }

        currentAd = null;
    }
}
