package sdk.ads.core.base.listener;

import com.jalvator.ads.optActualAd.ad.ActualAd;

import sdk.ads.core.base.bid.AdBidListener;

/**
 * What one network ad instance (ActualAd) reports to the SDK layer above it.
 */
public interface InternalAdListener {

    void onLoadStart(int platformId, String adId, ActualAd ad);

    /** Loaded while the SDK was still waiting for it. */
    void onPendingLoadSuccess(int adType, int platformId, String adId, ActualAd ad);

    /** Loaded after the wait had ended (timeout or earlier failure). */
    void onLoadSuccess(int adType, int platformId, String adId, ActualAd ad);

    void onPendingLoadFail(int adType, int platformId, String adId, int errorCode, int thirdCode, String msg, ActualAd ad);

    void onShowSuccess(int adType, int platformId, String adId, ActualAd ad);

    void onShowFail(int adType, int platformId, String adId, int errorCode, int thirdCode, String msg, ActualAd ad);

    void onClick(int adType, int platformId, String adId, ActualAd ad);

    void onClose(int adType, int platformId, String adId, ActualAd ad);

    void onRevenue(AdBidListener bid, ActualAd ad);

    void onRewarded(int adType, int platformId, String adId, int rewardAmount, ActualAd ad);
}
