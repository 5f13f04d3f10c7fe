/*
 * Maps the Pangle network onto the shared ad framework by handing it the concrete class for each
 * ad format and sending error messages to a classifier. Banner, interstitial, rewarded and native
 * formats resolve to Pangle classes. App-open, rewarded interstitial and bid config resolve to
 * null, and SDK init does nothing here.
 */
package com.cylerix.android.multi.sdk.pangle;

import android.app.Application;

import com.syvitia.android.multi.ad.view.impl.AdError;
import com.syvitia.android.multi.ad.view.impl.AdsAppOpen;
import com.syvitia.android.multi.ad.view.impl.AdsBanner;
import com.syvitia.android.multi.ad.view.impl.AdsInterstitial;
import com.syvitia.android.multi.ad.view.impl.AdsNative;
import com.syvitia.android.multi.ad.view.impl.AdsRewardedInterstitial;
import com.syvitia.android.multi.ad.view.show.AdsBidConfig;
import com.syvitia.android.multi.ad.view.show.PlatformErrorRule;

public class PangleShowAdapter extends PlatformErrorRule {

    @Override
    public Class<? extends AdsBanner<?>> getBannerClass() {
        return PangleBannerAd.class;
    }

    @Override
    public Class<? extends AdsInterstitial<?>> getInterstitialClass() {
        return PangleInterstitialAd.class;
    }

    @Override
    public Class<? extends AdError<?>> getRewardedClass() {
        return PangleRewardedAd.class;
    }

    @Override
    public Class<? extends AdsAppOpen<?>> getAppOpenClass() {
        // Returns null, as do the rewarded-interstitial and bid-config getters below, so this
        // adapter offers no app-open class.
        return null;
    }

    @Override
    public Class<? extends AdsRewardedInterstitial<?>> getRewardedInterstitialClass() {
        return null;
    }

    @Override
    public Class<? extends AdsNative<?>> getNativeClass() {
        return PangleNativeAd.class;
    }

    @Override
    public Class<? extends AdsBidConfig> getBidConfig() {
        return null;
    }

    @Override
    public void onSdkInit(Application application) {

    }

    /**
     * Both error lookups pass the raw message unchanged to PangleErrorPosition, which works out
     * the position string.
     */
    @Override
    public String getRequestErrPosition(String errMsg) {
        return PangleErrorPosition.getRequestErrPosition(errMsg);
    }

    @Override
    public String getShowErrPosition(String errMsg) {
        return PangleErrorPosition.getShowErrPosition(errMsg);
    }

}
