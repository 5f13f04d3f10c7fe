/*
 * Binds interstitial ads to the AdCacheController base, which runs the loading; this class only
 * supplies ad construction and the target store.
 */
package ads.sdk.core.loader.interstitial;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.AdCacheController;
import ad.wrapper.InterstitialAd;
import ads.placement.interstitial.InterstitialCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a interstitial placement with the mix strategy: bid and non-bid instances loaded in concurrent per-platform groups.
 */
public class MixStrategy extends AdCacheController<InterstitialAd, InterstitialCache> {

    public MixStrategy(String placementId) {
        super(placementId);
    }

    /**
     * Builds the wrapper for each instance, tagged with the inherited sessionId, passing
     * placementId ahead of extraInfo.
     */
    @Override
    public InterstitialAd createActualAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new InterstitialAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    /**
     * Returns the same InterstitialCache singleton as the mix-lite and waterfall strategies, so
     * ads from any of them land in one store.
     */
    @Override
    public InterstitialCache getCacheStore() {
        return InterstitialCache.getInstance();
    }
}
