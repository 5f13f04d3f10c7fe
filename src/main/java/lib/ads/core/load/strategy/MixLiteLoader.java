/*
 * Fits rewarded interstitial ads into the generic BaseAdCache loader. It gives the base class a
 * factory for new RewardedInterstitialAd objects and the shared AdCache singleton as the store.
 */
package lib.ads.core.load.strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.RewardedInterstitialAd;
import ad.loader.AdCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a rewarded interstitial placement with the mix-lite strategy.
 */
public class MixLiteLoader extends BaseAdCache<RewardedInterstitialAd, AdCache> {

    public MixLiteLoader(String placementId) {
        super(placementId);
    }

    @Override
    public RewardedInterstitialAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // The argument order differs from the parameter order: placementId goes before extraInfo,
        // and sessionId comes from the base class.
        return new RewardedInterstitialAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public AdCache getCacheStore() {
        return AdCache.getInstance();
    }
}
