/*
 * Plugs the banner ad type into WaterfallCacheLoader. createAd wraps each instance the waterfall
 * tries in a BannerAd, and getCacheManager points the loader at the shared BannerCache.
 */
package ads.core.sdk.loader.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.BannerAd;
import ads.banner.cache.BannerCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a banner placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallLoader extends WaterfallCacheLoader<BannerAd, BannerCache> {

    public WaterfallLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // instanceUuid is inherited from WaterfallCacheLoader and is passed in the slot where the
        // mix loaders pass their sessionId.
        return new BannerAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    @Override
    public BannerCache getCacheManager() {
        return BannerCache.getInstance();
    }
}
