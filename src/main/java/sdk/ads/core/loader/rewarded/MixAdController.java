package sdk.ads.core.loader.rewarded;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.AdCacheController;
import ad.wrapper.RewardedAd;
import ad.wrapper.BaseAd;
import sdk.ads.core.placement.nativead.AdPool;
import app.ads.listener.AdStateListener;

/**
 * Loader of a rewarded placement with the mix strategy: bid and non-bid instances loaded in concurrent per-platform groups.
 */
public class MixAdController extends AdCacheController<BaseAd<?>, AdPool> {

    public MixAdController(String placementId) {
        super(placementId);
    }

    @Override
    public BaseAd<?> createActualAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new RewardedAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public AdPool getCacheStore() {
        return AdPool.getInstance();
    }
}
