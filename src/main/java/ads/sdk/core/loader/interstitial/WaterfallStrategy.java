/*
 * Ties interstitial ads to WaterfallCacheLoader; the base walks the instances and calls back here
 * to create ads and reach the store.
 */
package ads.sdk.core.loader.interstitial;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.InterstitialAd;
import ads.placement.interstitial.InterstitialCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a interstitial placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallStrategy extends WaterfallCacheLoader<InterstitialAd, InterstitialCache> {

    public WaterfallStrategy(String placementId) {
        super(placementId);
    }

    /**
     * Tags each wrapper with the inherited instanceUuid rather than a sessionId; placementId comes
     * before extraInfo in the constructor call.
     */
    @Override
    public InterstitialAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new InterstitialAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    /**
     * This base names the hook getCacheManager rather than getCacheStore; it returns the shared
     * interstitial store.
     */
    @Override
    public InterstitialCache getCacheManager() {
        return InterstitialCache.getInstance();
    }
}
