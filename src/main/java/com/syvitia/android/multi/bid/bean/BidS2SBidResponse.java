/*
 * Innermost bid object of the bid reply. Gson reads it through the JSON keys named in
 * @SerializedName rather than through the field names, so impid maps to impId and nurl maps to
 * nUrl. @Keep preserves these fields for reflection after shrinking.
 */
package com.syvitia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SBidResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("impid")
    private String impId;
    @SerializedName("lurl")
    private String lurl;
    @SerializedName("nurl")
    private String nUrl;
    @SerializedName("payload")
    private String payload;
    /**
     * Parsed as a double; a missing price key leaves 0.0, which cannot be told apart from a price
     * sent as zero.
     */
    @SerializedName("price")
    private double price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImpId() {
        return impId;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public String getLurl() {
        return lurl;
    }

    public void setLurl(String lurl) {
        this.lurl = lurl;
    }

    public String getnUrl() {
        return nUrl;
    }

    public void setnUrl(String nUrl) {
        this.nUrl = nUrl;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
