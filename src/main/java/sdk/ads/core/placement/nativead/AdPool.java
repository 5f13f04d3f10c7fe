package sdk.ads.core.placement.nativead;

import ad.wrapper.BaseAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded native and rewarded ads, per placement.
 */
public class AdPool extends CacheManager<BaseAd<?>> {

    private static final AdPool INSTANCE = new AdPool();

    public static AdPool getInstance() {
        return INSTANCE;
    }
}
