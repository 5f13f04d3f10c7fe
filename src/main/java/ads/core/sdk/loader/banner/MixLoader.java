package ads.core.sdk.loader.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.AdCacheController;
import ad.wrapper.BannerAd;
import ads.banner.cache.BannerCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a banner placement with the mix strategy: bid and non-bid instances loaded in concurrent per-platform groups.
 */
public class MixLoader extends AdCacheController<BannerAd, BannerCache> {

    public MixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerAd createActualAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new BannerAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public BannerCache getCacheStore() {
        return BannerCache.getInstance();
    }
}
