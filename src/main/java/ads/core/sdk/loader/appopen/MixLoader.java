package ads.core.sdk.loader.appopen;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.AdCacheController;
import ad.wrapper.AppOpenAd;
import ads.appopen.cache.AppOpenCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a app open placement with the mix strategy: bid and non-bid instances loaded in concurrent per-platform groups.
 */
public class MixLoader extends AdCacheController<AppOpenAd, AppOpenCache> {

    public MixLoader(String placementId) {
        super(placementId);
    }

    @Override
    public AppOpenAd createActualAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        return new AppOpenAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public AppOpenCache getCacheStore() {
        return AppOpenCache.getInstance();
    }
}
