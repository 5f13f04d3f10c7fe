/*
 * Describes the AdMob platform to the shared ad framework. Each format getter returns the AdMob
 * class used for that format, including app open and rewarded interstitial. Error-position lookups
 * are handed to AdMobErrorPositions. No bid config class is given, and SDK initialization does
 * nothing here.
 */
package com.cylerix.android.multi.sdk.admob;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.BaseBidConfig;

public class AdMobShowAdapter extends com.syvitia.android.multi.ad.view.show.PlatformErrorRule {
    /**
     * No AdMob-specific setup runs when the SDK is initialized.
     */
    @Override
    public void onSdkInit(Application application) {
    }

    @Override
    public String getRequestErrPosition(String valueSeat) {
        // The lookup for valueSeat is left entirely to AdMobErrorPositions; the show lookup below
        // works the same way.
        return AdMobErrorPositions.getRequestErrPosition(valueSeat);
    }

    @Override
    public String getShowErrPosition(String valueSeat) {
        return AdMobErrorPositions.getShowErrPosition(valueSeat);
    }


    @Override
    public Class<? extends AdsBanner<?>> getBannerClass() {
        return AdMobBanner.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return AdMobInterstitial.class;
    }


    /**
     * The declared bound for the rewarded class is AdError, not a rewarded type, so AdMobRewarded
     * must satisfy that bound.
     */
    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return AdMobRewarded.class;
    }

    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return AdMobRewardedInterstitial.class;
    }


    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return AdMobNative.class;
    }

    /**
     * AdMob supplies no bid config class, so this returns null.
     */
    @Override
    public Class<? extends BaseBidConfig> getBidConfig() {
        return null;
    }


    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        return AdMobAppOpen.class;
    }
}
