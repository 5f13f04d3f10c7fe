/*
 * Pairs a currency code with one bid; both stay null until set, so callers check bid before
 * reading its price.
 */
package com.jalvator.ads.bid.bean;

/**
 * Currency and bid of one instance.
 */
public class BidS2SResultDataResponse {

    private String cur;
    private BidS2SBidResponse bid;

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public BidS2SBidResponse getBid() {
        return bid;
    }

    public void setBid(BidS2SBidResponse bid) {
        this.bid = bid;
    }
}
