package app.ads.core.base.callback;

import sdk.ads.core.base.listener.BannerRefreshListener;

/**
 * AdListener of ads that refresh in place (banners): a refresh is passed on as onAdRefresh.
 */
public abstract class AdLoadListener extends AdListener implements BannerRefreshListener {

    public abstract void onAdRefresh(int adType, String loadAdKey);

    @Override
    public void onBannerRefresh(int platformId, String adId) {
        onAdRefresh(platformId, adId);
    }
}
