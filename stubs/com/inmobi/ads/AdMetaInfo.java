package com.inmobi.ads;

/**
 * Stand-in for the InMobi ads SDK: data of a fetched ad (its bid price).
 */
public class AdMetaInfo {
    private final double bid;

    public AdMetaInfo(double bid) {
        this.bid = bid;
    }

    public double getBid() {
        return bid;
    }
}
