package sdk.ads.core.base.listener;

/**
 * Told when a shown banner refreshed itself with new content.
 */
public interface BannerRefreshListener {

    void onBannerRefresh(int platformId, String adId);
}
