/*
 * Entry point for one rewarded-interstitial placement. load goes through AdLoaderManager, and show
 * takes a ready ad from AdCache and removes it after showing. getAdInfo and reportEvent send
 * placement events through EventReporter. destroy and release end the placement's loader in two
 * different ways.
 */
package ad.loader;

import android.app.Activity;

import com.jalvator.ads.optActualAd.ad.ActualAdRewardedInterstitial;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import sdk.ads.core.lifecycle.ForegroundMonitor;
import ad.wrapper.BaseAd;
import ad.wrapper.RewardedInterstitialAd;
import adsdk.mediation.core.base.event.EventReporter;

/**
 * 广告位
 * 外界使用广告的直接入口，调用统一封装接口
 *
 */
public class AdSlot {

    /**
     * 广告位placementId
     */
    public String placementId;
    /**
     * The ad last taken from the cache by show; destroy releases its inner ad.
     */
    public RewardedInterstitialAd loadedAd;


    public AdSlot(String placementId) {
        this.placementId = placementId;
    }

    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // 加载
        AdLoaderManager.getInstance().loadAd(placementId, autoLoad, listener);
    }

    public void show(Activity activity, String callfrom, OptAdShowListener listener) {
        // The cast expects the cache to hold a RewardedInterstitialAd for this placement.
        loadedAd = (RewardedInterstitialAd) AdCache.getInstance().getAd(placementId);
        if (loadedAd != null) {
            if (loadedAd.getAdInfo() != null) {
                int platFormId = loadedAd.getAdInfo().getPlatformId();
                // For platform ids 4 and 6, showing is refused while the app is in the background.
                // The ad is not removed from the cache, so a later show can still use it.
                if (platFormId == 4 || platFormId == 6) {
                    if (!ForegroundMonitor.getInstance().isAppForeground()) {
                        if (listener != null) {
                            listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                        }
                        loadedAd = null;
                        return;
                    }
                }
            }
            loadedAd.show(activity, callfrom, listener);
            // Removed after the show call so the same ad is not handed out twice.
            AdCache.getInstance().removeAd(loadedAd);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }
    }

    /**
     * Reads the loader's state, which can differ from what the cache lookup in show finds.
     */
    public boolean isLoaded() {
        return AdLoaderManager.getInstance().isAdLoaded(placementId);
    }

    public OptAdInfo getAdInfo(String callFrom) {
        EventReporter.reportAdInfoRequest(placementId, 6, callFrom);
        // A request event is sent before the lookup, and the result is reported as true only when
        // both the wrapper and its inner ad exist.
        BaseAd ad = AdCache.getInstance().getAd(placementId);
        if (ad != null && ad.getAd() != null) {
            EventReporter.reportAdInfoResult(placementId, 6, callFrom, true);
            return ((ActualAdRewardedInterstitial) ad.getAd()).getAdInfo();
        }
        EventReporter.reportAdInfoResult(placementId, 6, callFrom, false);
        return null;
    }

    public void reportEvent(String event) {
        EventReporter.reportPlacementEvent(placementId, event, 6);
    }

    /**
     * 主动销毁广告对象。流程：
     * <ol>
     * <li>移除该广告位的加载器</li>
     * <li>销毁当前显示的广告实例</li>
     * </ol>
     */
    public void destroy() {
        AdLoaderManager.getInstance().destroyLoader(placementId);
        // Pauses the loader and destroys the last shown ad. release instead stops the loader and
        // leaves loadedAd untouched.
        if (loadedAd != null && loadedAd.getAd() != null)
            loadedAd.getAd().destroy();
        loadedAd = null;
    }

    public void release() {
        AdLoaderManager.getInstance().removeAndStop(placementId);
    }
}
