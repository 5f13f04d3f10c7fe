package com.jalvator.ads.bid.bean;

/**
 * One server-side bid: price, ad payload and the win (n), billing (b) and loss (l) notice URLs.
 */
public class BidS2SBidResponse {

    private double price;
    private String payload;
    private String nUrl;
    private String bUrl;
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
