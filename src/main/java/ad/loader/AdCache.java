/*
 * Process-wide singleton cache of loaded rewarded interstitial ads; all storage behaviour is
 * inherited from CacheManager.
 */
package ad.loader;

import ad.wrapper.RewardedInterstitialAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded rewarded interstitial ads, per placement.
 */
public class AdCache extends CacheManager<RewardedInterstitialAd> {

    private static final AdCache INSTANCE = new AdCache();

    public static AdCache getInstance() {
        return INSTANCE;
    }
}
