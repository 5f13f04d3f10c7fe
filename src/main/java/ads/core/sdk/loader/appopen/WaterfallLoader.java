package ads.core.sdk.loader.appopen;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.WaterfallCacheLoader;
import ad.wrapper.AppOpenAd;
import ads.appopen.cache.AppOpenCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a app open placement with the waterfall strategy: instances tried layer by layer in eCPM order.
 */
public class WaterfallLoader extends WaterfallCacheLoader<AppOpenAd, AppOpenCache> {

    public WaterfallLoader(String placementId) {
        super(placementId);
    }

    @Override
    public AppOpenAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new AppOpenAd(context, requestId, placementId, extraInfo, adInfo, instanceUuid, listener);
    }

    @Override
    public AppOpenCache getCacheManager() {
        return AppOpenCache.getInstance();
    }
}
