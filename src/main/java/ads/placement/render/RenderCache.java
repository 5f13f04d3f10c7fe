/*
 * Holds the same kind of single shared store, for adaptive ads; render loaders fetch it through
 * getInstance.
 */
package ads.placement.render;

import ad.wrapper.AdaptiveAd;
import sdk.ads.core.cache.CacheManager;

/**
 * Loaded adaptive ads, per placement.
 */
public class RenderCache extends CacheManager<AdaptiveAd> {

    /**
     * Built when the class loads.
     */
    private static final RenderCache INSTANCE = new RenderCache();

    public static RenderCache getInstance() {
        return INSTANCE;
    }
}
