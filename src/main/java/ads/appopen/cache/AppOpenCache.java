/*
 * Process-wide singleton cache of loaded app open ads; all storage behaviour is inherited from
 * CacheManager.
 */
package ads.appopen.cache;

import ad.wrapper.AppOpenAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded app open ads, per placement.
 */
public class AppOpenCache extends CacheManager<AppOpenAd> {

    private static final AppOpenCache INSTANCE = new AppOpenCache();

    public static AppOpenCache getInstance() {
        return INSTANCE;
    }
}
