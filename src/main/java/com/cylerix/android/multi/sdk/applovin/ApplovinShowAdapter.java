/*
 * Describes the AppLovin platform to the shared ad framework. It provides classes only for banner,
 * interstitial and rewarded ads. The native, rewarded interstitial, app open and bid config
 * getters return null, and so do both error-position lookups. SDK initialization does nothing
 * here.
 */
package com.cylerix.android.multi.sdk.applovin;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.BaseBidConfig;

public class ApplovinShowAdapter extends com.syvitia.android.multi.ad.view.show.PlatformErrorRule {
    @Override
    public void onSdkInit(Application application) {

    }

    /**
     * AppLovin has no request error position for any valueSeat, and the show lookup below also
     * returns null.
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
        return ApplovinBanner.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return ApplovinInterstitial.class;
    }

    /**
     * The rewarded class is declared against the AdError bound, which ApplovinRewarded must
     * satisfy.
     */
    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return ApplovinRewarded.class;
    }

    /**
     * From here down, every getter returns null because AppLovin offers no class for these formats
     * or for bid config.
     */
    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return null;
    }

    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return null;
    }

    @Override
    public Class<? extends BaseBidConfig> getBidConfig() {
        return null;
    }

    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        return null;
    }
}
