package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;

/**
 * Load callbacks of a placement.
 */
public interface OptAdLoadListener {

    /** The first ad of this load is ready. */
    void onAdLoadFirst(OptAdInfo adInfo);

    /** The load finished; on failure adInfo is null and error says why. */
    void onAdLoadEnd(OptStatus status, OptAdInfo adInfo, OptAdError error);

    /** A load was refused because the placement is already loading. */
    default void cannotConcurrencyLoadByPlacementIsLoading() {
    }
}
