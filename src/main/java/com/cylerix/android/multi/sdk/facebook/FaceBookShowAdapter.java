/*
 * Describes the Facebook platform to the shared ad framework. Banner, interstitial, rewarded and
 * native formats each map to a FaceBook class, while rewarded interstitial and app open return
 * null. Error positions come from FaceBookErrorPositions. Unlike the other adapters, SDK
 * initialization does real work: it sets up the inherited bid config object with the application.
 */
package com.cylerix.android.multi.sdk.facebook;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.BaseBidConfig;

public class FaceBookShowAdapter extends com.syvitia.android.multi.ad.view.show.PlatformErrorRule {
    @Override
    public void onSdkInit(Application application) {
        // getBaseBidConfig is inherited, and the object it returns is initialized here with the
        // application during SDK initialization.
        getBaseBidConfig().init(application);
    }

    @Override
    public String getRequestErrPosition(String valueSeat) {
        // Both error-position lookups hand valueSeat unchanged to FaceBookErrorPositions.
        return FaceBookErrorPositions.getRequestErrPosition(valueSeat);
    }

    @Override
    public String getShowErrPosition(String valueSeat) {
        return FaceBookErrorPositions.getShowErrPosition(valueSeat);
    }


    @Override
    public Class<? extends AdsBanner<?>> getBannerClass() {
        return FaceBookBanner.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return FaceBookInterstitial.class;
    }

    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return FaceBookRewarded.class;
    }

    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return null;
    }

    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return FaceBookNative.class;
    }

    /**
     * This bid config class is what the platform declares alongside the initialization done in
     * onSdkInit.
     */
    @Override
    public Class<? extends BaseBidConfig> getBidConfig() {
        return FaceBookBidConfig.class;
    }

    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        return null;
    }
}
