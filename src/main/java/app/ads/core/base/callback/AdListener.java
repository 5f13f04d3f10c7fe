/*
 * Adapts a network ad's InternalAdListener callbacks to this class's abstract reporting hooks, so
 * a subclass only implements the onAd methods. Each forwarding callback passes the platform id
 * into the loadAdCount slot and the ad id into the key slot; onLoadSuccess instead passes the ad
 * id as positionId. onLoadStart and onRewarded do nothing, and no callback here reaches onAdRanked
 * or onAdExpired.
 */
package app.ads.core.base.callback;

import com.jalvator.ads.optActualAd.ad.ActualAd;

import sdk.ads.core.base.bid.AdBidListener;
import sdk.ads.core.base.listener.InternalAdListener;

/**
 * An ad wrapper's (BaseAd) view of its network ad: turns the instance's reports into request,
 * show and revenue events.
 */
public abstract class AdListener implements InternalAdListener {

    /**
     * Receives a pending load's success from onPendingLoadSuccess.
     */
    public abstract void onAdRequestSucceed(int adType, int loadAdCount, String loadedAdKey, ActualAd ad);

    public abstract void onAdRequestFailed(int adType, int loadAdCount, String loadedAdKey,
                                           int errorCode, int platformErrorCode, String msg, ActualAd ad);

    /**
     * No callback in this class calls it.
     */
    public abstract void onAdRanked(int adType, int loadAdCount, String loadAdKey, int isBidding, ActualAd ad);

    public abstract void onAdClick(int adType, int loadAdCount, String loadAdKey, ActualAd ad);

    public abstract void onAdImpression(int adType, int loadAdCount, String loadedAdKey, ActualAd ad);

    public abstract void onAdClose(int adType, int loadAdCount, String loadAdKey, ActualAd ad);

    public abstract void onAdShowFailed(int adType, int loadAdCount, String loadAdKey,
                                        int errorCode, int platformErrorCode, String msg, ActualAd ad);

    /**
     * Fed by onLoadSuccess, with the ad id in place of a position id.
     */
    public abstract void onAdReady(int adType, String positionId, ActualAd ad);

    /**
     * Reached through onRevenue with the same bid listener.
     */
    public abstract void onAdEvent(AdBidListener bidListener, ActualAd ad);

    public abstract void onAdExpired(int adType, int loadAdCount, String loadAdKey, ActualAd ad);

    /**
     * Nothing to report at load start; subclasses may override it.
     */
    @Override
    public void onLoadStart(int platformId, String adId, ActualAd ad) {
    }

    @Override
    public void onPendingLoadSuccess(int adType, int platformId, String adId, ActualAd ad) {
        // Here platformId lands in loadAdCount and adId lands in loadedAdKey.
        onAdRequestSucceed(adType, platformId, adId, ad);
    }

    /** A late load is no longer awaited, but the ad is usable: it is reported ready. */
    @Override
    public void onLoadSuccess(int adType, int platformId, String adId, ActualAd ad) {
        onAdReady(adType, adId, ad);
    }

    @Override
    public void onPendingLoadFail(int adType, int platformId, String adId, int errorCode, int thirdCode, String msg, ActualAd ad) {
        onAdRequestFailed(adType, platformId, adId, errorCode, thirdCode, msg, ad);
    }

    @Override
    public void onShowSuccess(int adType, int platformId, String adId, ActualAd ad) {
        // A successful show is reported as the impression.
        onAdImpression(adType, platformId, adId, ad);
    }

    @Override
    public void onShowFail(int adType, int platformId, String adId, int errorCode, int thirdCode, String msg, ActualAd ad) {
        onAdShowFailed(adType, platformId, adId, errorCode, thirdCode, msg, ad);
    }

    @Override
    public void onClick(int adType, int platformId, String adId, ActualAd ad) {
        onAdClick(adType, platformId, adId, ad);
    }

    @Override
    public void onClose(int adType, int platformId, String adId, ActualAd ad) {
        onAdClose(adType, platformId, adId, ad);
    }

    @Override
    public void onRevenue(AdBidListener bid, ActualAd ad) {
        onAdEvent(bid, ad);
    }

    /** The reward reaches the app through the show listener; nothing to do here. */
    @Override
    public void onRewarded(int adType, int platformId, String adId, int rewardAmount, ActualAd ad) {
    }
}
