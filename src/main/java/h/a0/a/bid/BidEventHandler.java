/*
 * Receives the auction outcome for one bid: that it won, or that it lost and why.
 */
package h.a0.a.bid;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;

public interface BidEventHandler {
    void onBidWon(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo);

    void onBidLost(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo, BidLoseReason reason);
}
