package com.cloud.hisavana.sdk.data.bean.response;

/** Stand-in for the HiSavana ad SDK's bid info: the bid price. */
public class BidInfo {
    private final double price;

    public BidInfo(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
