/*
 * Supplies the two pieces the BaseAdCache loader needs for a native placement. Each instance it is
 * given becomes a NativeAd, and the shared AdPool singleton serves as the cache store.
 */
package sdk.ads.core.loader.nativead;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.NativeAd;
import ad.wrapper.BaseAd;
import sdk.ads.core.placement.nativead.AdPool;
import app.ads.listener.AdStateListener;

/**
 * Loader of a native placement with the mix-lite strategy.
 */
public class MixLiteAdController extends BaseAdCache<BaseAd<?>, AdPool> {

    public MixLiteAdController(String placementId) {
        super(placementId);
    }

    @Override
    public BaseAd<?> createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // sessionId comes from the base class.
        return new NativeAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public AdPool getCacheStore() {
        return AdPool.getInstance();
    }
}
