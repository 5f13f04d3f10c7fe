/*
 * Mix-lite loading for adaptive ads: the base class loads, and this class builds AdaptiveAd
 * wrappers and points at the shared RenderCache.
 */
package ads.sdk.core.loader.render;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.AdaptiveAd;
import ads.placement.render.RenderCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a adaptive (render) placement with the mix-lite strategy.
 */
public class MixLiteStrategy extends BaseAdCache<AdaptiveAd, RenderCache> {

    public MixLiteStrategy(String placementId) {
        super(placementId);
    }

    /**
     * Wraps each instance with the inherited sessionId; the constructor call puts placementId
     * before extraInfo.
     */
    @Override
    public AdaptiveAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new AdaptiveAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    /**
     * Returns the RenderCache singleton.
     */
    @Override
    public RenderCache getCacheStore() {
        return RenderCache.getInstance();
    }
}
