package sdk.ads.core.platform.adapter;

import android.app.Activity;

import java.util.Map;

import h.a0.a.bid.BidResult;

/**
 * Rewarded adapter of one network: loads one ad, shows it over an activity and reports the reward.
 */
public abstract class AdRewarded<T> {
    public final AdLoadParams loadParams;
    public int platformId;

    public AdRewarded(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bid);

    public abstract boolean show(Activity activity);

    /** Releases the network ad. */
    public void destroy() {
    }
}
