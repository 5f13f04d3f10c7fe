/*
 * Data part of one bid result, mapped by Gson from the keys bid, bidid, cur and id; it links
 * BidS2SResultResponse to the BidS2SBidResponse it carries.
 */
package com.syvitia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidS2SResultDataResponse {
    /**
     * Null when the JSON has no bid object, so code reading getBid must check it.
     */
    @SerializedName("bid")
    private       BidS2SBidResponse   bid;
    @SerializedName("bidid")
    private       String              bidId;
    @SerializedName("cur")
    private       String              cur;
    @SerializedName("id")
    private       String              id;

    public BidS2SBidResponse getBid() {
        return bid;
    }

    public void setBid(BidS2SBidResponse bid) {
        this.bid = bid;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
