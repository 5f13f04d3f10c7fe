package ads.sdk.core.loader.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.AdCacheController;
import ad.wrapper.AdaptiveAd;
import ads.placement.render.RenderCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a adaptive (render) placement with the mix strategy: bid and non-bid instances loaded in concurrent per-platform groups.
 */
public class MixStrategy extends AdCacheController<AdaptiveAd, RenderCache> {

    public MixStrategy(String placementId) {
        super(placementId);
    }

    @Override
    public AdaptiveAd createActualAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new AdaptiveAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public RenderCache getCacheStore() {
        return RenderCache.getInstance();
    }
}
