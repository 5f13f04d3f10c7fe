/*
 * Maps each ad format requested by the core SDK to an IronSource adapter, passing the caller's
 * load params straight through. Banner, interstitial and rewarded requests get a new adapter on
 * every call. The remaining hooks are no-ops or return null, so this platform contributes no
 * config class and no bid, win or loss notice strings.
 */
package ads.ironsource;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.AdsBanner;

import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;

/**
 * Creates IronSource ad adapters; only banner, interstitial and rewarded formats are supported.
 */
public class IronSourceAdFactory extends AdFactoryBase {

    @Override
    public void init(Application application) {

    }

    @Override
    public Class<? extends AdBaseConfig> getConfigClass() {
        // No platform-specific config class; callers receive null.
        return null;
    }

    @Override
    public AdsBanner<?> createBanner(AdLoadParams loadParams) {
        return new IronSourceBanner(loadParams);
    }

    @Override
    public BaseInterstitialAdapter<?> createInterstitial(AdLoadParams loadParams) {
        return new IronSourceInterstitial(loadParams);
    }

    /**
     * Native and app-open formats are unsupported and return null, so callers must handle
     * a null adapter.
     */
    @Override
    public AdInstance<?> createNative(NativeAdLoadParams loadParams) {
        return null;
    }

    @Override
    public AdsAppOpen<?> createAppOpen(AdLoadParams loadParams) {
        return null;
    }

    @Override
    public AdRewarded<?> createRewarded(AdLoadParams loadParams) {
        return new IronSourceRewarded(loadParams);
    }

    @Override
    public String getBidNotice(String bidToken, OptAdInfoInner adInfo, double price) {
        // No bid notice is produced; null is returned for any token, ad info or price, and the
        // same holds for the win and loss notices below.
        return null;
    }

    @Override
    public String getWinNotice(String thirdAdId, OptAdInfoInner adInfo, double price) {
        return null;
    }

    @Override
    public String getLossNotice(String thirdAdId, OptAdInfoInner adInfo, double price, BidLoseReason reason) {
        return null;
    }
}
