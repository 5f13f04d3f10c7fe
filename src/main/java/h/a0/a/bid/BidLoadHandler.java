/*
 * Handles one platform's client-side bid load result. On success it stores the bid on its entry,
 * and in both cases it reports the outcome with the time since the bid request started. It then
 * forwards the outcome to the owning session.
 */
package h.a0.a.bid;

import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.config.BidLoadCallback;

public class BidLoadHandler implements BidLoadCallback {
    public final BidPlatformInit platformInit;
    /**
     * Wall-clock time at which the bid load began; each reported latency is measured from it.
     */
    public final long startTime;

    public BidLoadHandler(BidPlatformInit platformInit, long startTime) {
        this.platformInit = platformInit;
        this.startTime = startTime;
    }

    @Override
    public void onBidLoaded(BidResult bidResult) {
        platformInit.adInfo.setBidInfo(bidResult);
        EventReporter.reportBidResult(
            platformInit.adInfo,
            System.currentTimeMillis() - startTime,
            true
        );
        platformInit.session.notifyBidLoaded(platformInit.adInfo, bidResult);
    }

    @Override
    public void onBidFailed(String error) {
        EventReporter.reportBidResult(
            platformInit.adInfo,
            System.currentTimeMillis() - startTime,
            false
        );
        platformInit.session.notifyBidFailed(platformInit.adInfo, error);
    }
}
