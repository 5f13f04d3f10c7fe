/*
 * Wraps one interstitial placement id. Loading and readiness go through the InterstitialManager
 * singleton, while show and getAdInfo read ads held in InterstitialCache. show takes the cached ad
 * and refuses platform ids 4 and 6 while the app is in the background. Otherwise it shows the ad,
 * drops it from the cache, and keeps it in a field so destroy can release it. Events are reported
 * with placement type code 2.
 */
package ads.placement.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ad.wrapper.InterstitialAd;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import adsdk.mediation.core.base.event.EventReporter;

public class InterstitialPlacement {
    public String placementId;

    /**
     * Set on each show call to whatever the cache returned, null included, even when showing is
     * then refused. destroy releases it.
     */
    public InterstitialAd interstitialAd;

    public InterstitialPlacement(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Only hands off to the manager. Whether the load fails or starts is reported to the listener
     * later, from the fetchConfig callback.
     */
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        InterstitialManager.getInstance().loadAd(placementId, autoLoad, listener);
    }

    public void reportEvent(String entryData) {
        EventReporter.reportPlacementEvent(placementId, entryData, 2);
    }

    /**
     * Removes and stops the manager's loader for this id. Ads already in InterstitialCache are
     * left there.
     */
    public void stopAutoLoad(){
        InterstitialManager.getInstance().stopAndRemove(placementId);
    }

    /**
     * Returns the view from showInterstitial. It returns null when no ad is cached or the
     * background rule blocks the ad, and in both cases the listener, if given, gets
     * onAdShowFailed.
     */
    public IRenderView show(
            @NonNull final Activity activity, String entryData,
            boolean needRedirect,
            @Nullable OptAdShowListener listener) {
        IRenderView view = null;
        interstitialAd = InterstitialCache.getInstance().getAd(placementId);
        if (interstitialAd != null) {
            if (interstitialAd != null && interstitialAd.getAdInfo() != null) {
                int platformId = interstitialAd.getAdInfo().getPlatformId();
                //  平台 4 / 6 的广告在应用处于后台时不展示
                if ((platformId == 4 || platformId == 6)
                        && !ForegroundMonitor.getInstance().isForeground()){
                    if (listener != null) {
                        listener.onAdShowFailed(null,
                                new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0,
                                        OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                    }
                    // Returns before removeAd, so the refused ad stays cached for a later show.
                    return null;
                }
            }
            view = interstitialAd.showInterstitial(activity, entryData, needRedirect, listener);
            // The ad is removed only after showInterstitial returns, so this path hands a cached
            // ad out once.
            InterstitialCache.getInstance().removeAd(interstitialAd);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(),0,
                                OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }

        }
        return view;
    }

    /**
     * Asks the manager's loader, not InterstitialCache. It is false when no loader exists for this
     * id.
     */
    public boolean isReady() {
        return InterstitialManager.getInstance().isLoadComplete(placementId);
    }

    /**
     * Looks at the cached ad without removing it, reports the request, then reports true or false
     * depending on whether an inner ad was found.
     */
    public OptAdInfo getAdInfo(String entryData){
        EventReporter.reportAdInfoRequest(placementId, 2, entryData);
        InterstitialAd adReady = InterstitialCache.getInstance().getAd(placementId);
        if (adReady != null && adReady.getAd() != null){
            EventReporter.reportAdInfoResult(placementId, 2, entryData, true);

            return adReady.getAd().getAdInfo();
        }
        EventReporter.reportAdInfoResult(placementId, 2, entryData, false);
        return null;
    }

    /**
     * Pauses and drops the loader through the manager, then destroys only the ad last taken by
     * show. Ads still in the cache are not touched.
     */
    public void destroy(){
        //  移除对应的加载策略
        InterstitialManager.getInstance().destroy(placementId);
        //  获取正在使用的广告并且销毁
        if (interstitialAd != null && interstitialAd.getAd() != null) {
            interstitialAd.getAd().destroy();
        }
        interstitialAd = null;
    }
}
