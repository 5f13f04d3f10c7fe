/*
 * Factory that maps each placement type the core asks for (native, interstitial, rewarded, app
 * open and banner) to the matching Admob adapter, passing the load parameters straight through.
 * Each create call builds a new adapter instance, so nothing is shared between placements.
 */
package ads.admob;

import android.app.Application;

import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.AdsBanner;

public class AdmobPlatform extends AdFactoryBase {
    @Override
    public AdInstance<?> createNative(NativeAdLoadParams params) {
        return new AdmobAdInstance(params);
    }

    @Override
    public BaseInterstitialAdapter<?> createInterstitial(AdLoadParams params) {
        return new AdmobInterstitial(params);
    }

    @Override
    public AdRewarded<?> createRewarded(AdLoadParams params) {
        return new AdmobRewarded(params);
    }

    @Override
    public AdsAppOpen<?> createAppOpen(AdLoadParams params2getPlacementConfigParams) {
        return new AdmobAppOpenAd(params2getPlacementConfigParams);
    }

    @Override
    public String getWinNotice(String adId, OptAdInfoInner optAdInfoInner, double floorPrice) {
        return null;
    }

    @Override
    public String getLossNotice(String adId, OptAdInfoInner optAdInfoInner, double price, BidLoseReason bidLoseReason) {
        return null;
    }

    @Override
    public String getBidNotice(String adId, OptAdInfoInner optAdInfoInner, double floorPrice) {
        return null;
    }

    @Override
    public AdsBanner<?> createBanner(AdLoadParams params) {
      return new AdmobBanner(params);
    }

    @Override
    public Class<? extends AdBaseConfig> getConfigClass() {
        return null;
    }

    @Override
    public void  init(Application application) {

    }
}
