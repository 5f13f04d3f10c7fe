/*
 * Registers the Unity network with the shared ad framework by returning its ad class for each
 * format. Only banner, interstitial and rewarded resolve to Unity classes. App-open, native,
 * rewarded interstitial and bid config return null. Unlike the Pangle adapter, both error-position
 * lookups return null for every message, and SDK init does nothing.
 */
package com.cylerix.android.multi.sdk.unity;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.AdsBidConfig;
import com.syvitia.android.multi.ad.view.show.PlatformErrorRule;

public class UnityShowAdapter extends PlatformErrorRule {

    @Override
    public Class<? extends AdsBanner<?>> getBannerClass() {
        return UnityBannerAd.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return UnityInterstitialAd.class;
    }

    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return UnityRewardedAd.class;
    }

    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        return null;
    }

    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return null;
    }

    @Override
    public Class<? extends AdsBidConfig> getBidConfig() {
        return null;
    }

    @Override
    public void onSdkInit(Application application) {
    }

    /**
     * Returns null whatever errMsg holds, so this network never yields a request-error position;
     * the show-error lookup below behaves the same.
     */
    @Override
    public String getRequestErrPosition(String errMsg) {
        return null;
    }

    @Override
    public String getShowErrPosition(String errMsg) {
        return null;
    }

    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return null;
    }

}
