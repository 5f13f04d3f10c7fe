package ads.sdk.core.loader.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.AdaptiveAd;
import ads.placement.render.RenderCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a adaptive (render) placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallStrategy extends WaterfallCacheLoader<AdaptiveAd, RenderCache> {

    public WaterfallStrategy(String placementId) {
        super(placementId);
    }

    @Override
    public AdaptiveAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new AdaptiveAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    @Override
    public RenderCache getCacheManager() {
        return RenderCache.getInstance();
    }
}
