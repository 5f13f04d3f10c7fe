package sdk.ads.core.base.config;

import h.a0.a.bid.BidResult;

/**
 * Outcome of one client-side bid.
 */
public interface BidLoadCallback {

    void onBidLoaded(BidResult bidResult);

    void onBidFailed(String error);
}
