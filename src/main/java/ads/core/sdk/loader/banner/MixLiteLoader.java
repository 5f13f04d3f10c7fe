/*
 * Plugs the banner ad type into BaseAdCache's mix-lite loading. createAd wraps each chosen
 * instance in a BannerAd, and getCacheStore points the loader at the shared BannerCache.
 */
package ads.core.sdk.loader.banner;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.BannerAd;
import ads.banner.cache.BannerCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a banner placement with the mix-lite strategy.
 */
public class MixLiteLoader extends BaseAdCache<BannerAd, BannerCache> {

    public MixLiteLoader(String placementId) {
        super(placementId);
    }

    @Override
    public BannerAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // sessionId is a field inherited from BaseAdCache and is passed to every ad this loader
        // creates.
        return new BannerAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public BannerCache getCacheStore() {
        return BannerCache.getInstance();
    }
}
