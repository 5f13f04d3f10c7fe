/*
 * Plugs the app open ad type into BaseAdCache's mix-lite loading. createAd wraps each chosen
 * instance in an AppOpenAd, and getCacheStore points the loader at the shared AppOpenCache.
 */
package ads.core.sdk.loader.appopen;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;

import ad.cache.loader.BaseAdCache;
import ad.wrapper.AppOpenAd;
import ads.appopen.cache.AppOpenCache;
import app.ads.listener.AdStateListener;

/**
 * Loader of a app open placement with the mix-lite strategy.
 */
public class MixLiteLoader extends BaseAdCache<AppOpenAd, AppOpenCache> {

    public MixLiteLoader(String placementId) {
        super(placementId);
    }

    @Override
    public AppOpenAd createAd(Context context, long requestId, String extraInfo, String placementId,
            OptAdInfoInner adInfo, AdStateListener listener) {
        // sessionId is a field inherited from BaseAdCache and is passed to every ad this loader
        // creates.
        return new AppOpenAd(context, requestId, placementId, extraInfo, adInfo, sessionId, listener);
    }

    @Override
    public AppOpenCache getCacheStore() {
        return AppOpenCache.getInstance();
    }
}
