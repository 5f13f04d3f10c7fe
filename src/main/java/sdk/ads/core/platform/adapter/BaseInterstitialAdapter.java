package sdk.ads.core.platform.adapter;

import android.app.Activity;

import java.util.Map;

import h.a0.a.bid.BidResult;

/**
 * Interstitial adapter of one network: loads one ad, shows it over an activity.
 */
public abstract class BaseInterstitialAdapter<T> {
    public final AdLoadParams loadParams;
    public int platformId;

    public BaseInterstitialAdapter(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bid);

    public abstract boolean show(Activity activity);

    /** wrapContext asks for the activity to be wrapped; adapters that need no wrapping show directly. */
    public boolean show(Activity activity, boolean wrapContext) {
        return show(activity);
    }

    /** Releases the network ad. */
    public void destroy() {
    }
}
