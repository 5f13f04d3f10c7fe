/*
 * Process-wide singleton cache of loaded banner ads; all storage behaviour is inherited from
 * CacheManager.
 */
package ads.banner.cache;

import ad.wrapper.BannerAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded banner ads, per placement.
 */
public class BannerCache extends CacheManager<BannerAd> {

    private static final BannerCache INSTANCE = new BannerCache();

    public static BannerCache getInstance() {
        return INSTANCE;
    }
}
