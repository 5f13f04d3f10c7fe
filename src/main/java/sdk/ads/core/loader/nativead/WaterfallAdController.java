/*
 * Supplies the two pieces the WaterfallCacheLoader needs for a native placement. Each instance
 * becomes a NativeAd, and the shared AdPool singleton is returned as the cache manager.
 */
package sdk.ads.core.loader.nativead;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.NativeAd;
import ad.wrapper.BaseAd;
import sdk.ads.core.placement.nativead.AdPool;
import app.ads.listener.AdStateListener;

/**
 * Loader of a native placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallAdController extends WaterfallCacheLoader<BaseAd<?>, AdPool> {

    public WaterfallAdController(String placementId) {
        super(placementId);
    }

    @Override
    public BaseAd<?> createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // Passes the inherited instanceUuid in the slot where the mix loaders pass sessionId.
        return new NativeAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    @Override
    public AdPool getCacheManager() {
        return AdPool.getInstance();
    }
}
