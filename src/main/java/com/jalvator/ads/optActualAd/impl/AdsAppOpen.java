package com.jalvator.ads.optActualAd.impl;

import android.app.Activity;

import java.util.Map;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;

/**
 * App-open adapter of one network: loads one full-screen ad for an orientation, shows it over an activity.
 */
public abstract class AdsAppOpen<T> {
    public final AdLoadParams loadParams;
    public int platformId;

    public AdsAppOpen(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public abstract void load(int orientation, String adId, Map<String, Object> extras);

    public abstract void loadWithBid(int orientation, String adId, BidResult bid);

    public abstract boolean show(Activity activity);

    /** Releases the network ad. */
    public void destroy() {
    }
}
