package com.jalvator.ads.optActualAd.impl;

import android.view.ViewGroup;

import java.util.Map;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;

/**
 * Banner adapter of one network: loads a banner of a size and puts it into a container.
 */
public abstract class AdsBanner<T> {
    public final AdLoadParams loadParams;
    public int platformId;

    public AdsBanner(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public abstract void load(String adId, int size, Map<String, Object> extras);

    public abstract void loadWithBid(String adId, int size, BidResult bid, Map<String, Object> extras);

    /** Puts the banner into container; false when it cannot. */
    public abstract boolean show(ViewGroup container);

    /** Releases the network ad. */
    public void destroy() {
    }
}
