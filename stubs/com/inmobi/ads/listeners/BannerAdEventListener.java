// Stand-in for the InMobi ads SDK (outside ad service): banner callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

/**
 * Stand-in for the InMobi ads SDK: banner callbacks, all optional.
 */
public abstract class BannerAdEventListener {
    public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }

    public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
    }

    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }

    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
    }

    public void onAdDisplayed(InMobiBanner ad) {
    }

    public void onAdDismissed(InMobiBanner ad) {
    }
}
