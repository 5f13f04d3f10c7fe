/*
 * Describes the Chartboost platform to the shared ad framework. It provides banner, interstitial
 * and rewarded classes, along with the ChartBoostBidConfig class. The rewarded interstitial,
 * native and app open getters return null, and so do both error-position lookups. SDK
 * initialization does nothing here.
 */
package com.cylerix.android.multi.sdk.chartboost;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.BaseBidConfig;

public class ChartBoostShowAdapter extends com.syvitia.android.multi.ad.view.show.PlatformErrorRule {
    @Override
    public void onSdkInit(Application application) {
    }

    /**
     * No request error position is defined for Chartboost, whatever valueSeat is given, and the
     * show lookup below is the same.
     */
    @Override
    public String getRequestErrPosition(String valueSeat) {
        return null;
    }

    @Override
    public String getShowErrPosition(String valueSeat) {
        return null;
    }


    @Override
    public Class<? extends AdsBanner<?>> getBannerClass() {
        return ChartBoostBanner.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return ChartBoostInterstitial.class;
    }

    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return ChartBoostRewarded.class;
    }

    /**
     * Chartboost provides no rewarded interstitial or native class, so both of these getters
     * return null.
     */
    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return null;
    }

    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return null;
    }

    /**
     * Chartboost is the only platform in this group with both a bid config class and an empty
     * onSdkInit.
     */
    @Override
    public Class<? extends BaseBidConfig> getBidConfig() {
        return ChartBoostBidConfig.class;
    }

    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        return null;
    }
}
