/*
 * Plugs interstitial ads into the mix-lite loader base, which does the loading and calls back here
 * to build each ad and find its store.
 */
package ads.sdk.core.loader.interstitial;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.InterstitialAd;
import ads.placement.interstitial.InterstitialCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a interstitial placement with the mix-lite strategy.
 */
public class MixLiteStrategy extends BaseAdCache<InterstitialAd, InterstitialCache> {

    public MixLiteStrategy(String placementId) {
        super(placementId);
    }

    /**
     * Builds each interstitial wrapper with the inherited sessionId; the constructor takes
     * placementId before extraInfo, the reverse of this method's parameter order.
     */
    @Override
    public InterstitialAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new InterstitialAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    /**
     * Returns the interstitial singleton, the same store the other interstitial strategies return.
     */
    @Override
    public InterstitialCache getCacheStore() {
        return InterstitialCache.getInstance();
    }
}
