package ads.appopen.cache;

import ad.wrapper.AppOpenAd2;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded app open ads, per placement.
 */
public class AppOpenCache extends CacheManager<AppOpenAd2> {

    private static final AppOpenCache INSTANCE = new AppOpenCache();

    public static AppOpenCache getInstance() {
        return INSTANCE;
    }
}
