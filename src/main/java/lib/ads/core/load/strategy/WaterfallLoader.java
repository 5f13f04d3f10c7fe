package lib.ads.core.load.strategy;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.RewardedInterstitialAd;
import ad.loader.AdCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a rewarded interstitial placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallLoader extends WaterfallCacheLoader<RewardedInterstitialAd, AdCache> {

    public WaterfallLoader(String placementId) {
        super(placementId);
    }

    @Override
    public RewardedInterstitialAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new RewardedInterstitialAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    @Override
    public AdCache getCacheManager() {
        return AdCache.getInstance();
    }
}
