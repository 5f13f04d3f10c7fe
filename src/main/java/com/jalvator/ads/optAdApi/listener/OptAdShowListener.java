/*
 * Callbacks a placement fires during a show. Only onAdReward has an empty default, so an
 * implementer must provide the other four methods.
 */
package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * Show callbacks of a placement.
 */
public interface OptAdShowListener {

    void onAdShowSuccess(OptAdInfo adInfo);

    void onAdShowFailed(OptAdInfo adInfo, OptAdError error);

    void onAdClicked(OptAdInfo adInfo);

    void onAdClose(OptAdInfo adInfo);

    default void onAdReward(OptAdInfo adInfo, int rewardAmount) {
    }
}
