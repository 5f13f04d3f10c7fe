/*
 * Holds one bid's price, ad payload and three notice URLs; SerializedName maps the short JSON keys
 * nurl, burl and lurl onto the fields.
 */
package com.jalvator.ads.bid.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One server-side bid: price, ad payload and the win (n), billing (b) and loss (l) notice URLs.
 */
public class BidS2SBidResponse {

    /**
     * Primitive, so a bid with no price set reads as 0 rather than null.
     */
    private double price;
    private String payload;
    @SerializedName("nurl")
    private String nUrl;
    @SerializedName("burl")
    private String bUrl;
    /**
     * Each URL stays null when its value is never set.
     */
    @SerializedName("lurl")
    private String lUrl;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getnUrl() {
        return nUrl;
    }

    public void setNUrl(String nUrl) {
        this.nUrl = nUrl;
    }

    public String getbUrl() {
        return bUrl;
    }

    public void setBUrl(String bUrl) {
        this.bUrl = bUrl;
    }

    public String getlUrl() {
        return lUrl;
    }

    public void setLUrl(String lUrl) {
        this.lUrl = lUrl;
    }
}
