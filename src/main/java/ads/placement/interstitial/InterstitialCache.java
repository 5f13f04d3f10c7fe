/*
 * Holds one process-wide CacheManager store for interstitial ads, shared by every loader that asks
 * for it.
 */
package ads.placement.interstitial;

import ad.wrapper.InterstitialAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded interstitial ads, per placement.
 */
public class InterstitialCache extends CacheManager<InterstitialAd> {

    /**
     * Created eagerly when the class loads.
     */
    private static final InterstitialCache INSTANCE = new InterstitialCache();

    public static InterstitialCache getInstance() {
        return INSTANCE;
    }
}
