package com.jalvator.ads.bid;

/**
 * Why a bid was not used; sent back to the bidder with the loss notice.
 */
public enum BidLoseReason {
    LOST_TO_HIGHER_BIDDER(102),
    TIMEOUT(2),
    AD_LOAD_FAIL(3);

    private final int value;

    BidLoseReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
