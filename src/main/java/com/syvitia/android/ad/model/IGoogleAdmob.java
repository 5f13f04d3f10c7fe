/*
 * A listener contract for an ad's lifecycle: preload, init and load results, then show, click,
 * close and reward. Most callbacks identify the ad by adType and positionId.
 */
package com.syvitia.android.ad.model;

import com.syvitia.android.ad.view.AdSelfRewarded;

/**
 * Callbacks of one ad request. adType: 1 banner, 2 interstitial, 3 native, 4 rewarded, 5 open/splash.
 */
public interface IGoogleAdmob {

    /**
     * The only callback keyed by unit code and adMode rather than by a position id.
     */
    void onAdmobPreLoaded(int adType, String unitCode, int adMode);

    void initAdFail(int adType, int positionId, int errorCode);

    void loadAdSuccess(int adType, int positionId);

    void loadAdFail(int adType, int positionId, int errorCode);

    void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isFullReward);

    void onNativeAdOpen(int positionId);

    void onClickedAd(int adType, int positionId);

    void onShowAd(int adType, int positionId);

    void onUserEarnedReward(int adType, int positionId, int rewardCount);

    void close(int adType, int positionId);
}
