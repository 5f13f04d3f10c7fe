package com.jalvator.ads.optAdApi.helper;

import ad.loader.AdLoaderManager;
import ad.rewarded.RewardedAdManager;
import ads.appopen.cache.AppOpenCacheManager;
import ads.banner.cache.BannerCacheManager;
import ads.placement.interstitial.InterstitialManager;
import ads.placement.render.RenderManager;
import sdk.ads.core.placement.nativead.NativeAdManager;

/**
 * Entry over the per-format loader managers.
 */
public class OptLoaderHelper {

    /** After a new config: every format's manager rebuilds its auto loaders from it. */
    public static void resetAllAutoLoader() {
        AdLoaderManager.getInstance().refreshLoaders();
        InterstitialManager.getInstance().refreshStrategies();
        RewardedAdManager.getInstance().refreshStrategies();
        AppOpenCacheManager.getInstance().reloadStrategies();
        BannerCacheManager.getInstance().reloadStrategies();
        RenderManager.getInstance().refreshStrategies();
        NativeAdManager.getInstance().refreshStrategies();
    }
}
