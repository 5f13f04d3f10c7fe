package com.jalvator.ads.optActualAd.ad;

import sdk.ads.core.base.listener.InternalAdListener;

/**
 * Rewarded interstitial (ad type 6): loaded, shown and rewarded through the network's rewarded
 * adapter, like ActualAdRewarded.
 */
public class ActualAdRewardedInterstitial extends ActualAdRewarded {

    public ActualAdRewardedInterstitial(int platformId, String positionId, InternalAdListener internalListener) {
        super(6, platformId, positionId, internalListener);
    }
}
