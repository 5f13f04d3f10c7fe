package sdk.ads.core.platform.adapter;

import android.view.ViewGroup;

import java.util.Map;

import h.a0.a.bid.BidResult;

/**
 * Native adapter of one network: loads one ad, which NativeAdRenderer draws into a container.
 */
public abstract class AdInstance<T> {
    public final NativeAdLoadParams loadParams;
    public int platformId;

    public AdInstance(NativeAdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public abstract void load(String adId, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, BidResult bid);

    /** Draws the loaded ad into the container the caller's layout was inflated into; a network with no views draws nothing. */
    public void render(ViewGroup container) {
    }

    /** Releases the network ad. */
    public void destroy() {
    }
}
