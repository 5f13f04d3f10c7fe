/*
 * Ties one bid's data to an instance id, which is read from the instance_id JSON key through
 * SerializedName; data stays null until set.
 */
package com.jalvator.ads.bid.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Bid answer for one instance.
 */
public class BidS2SResultResponse {

    @SerializedName("instance_id")
    private long instanceId;
    private BidS2SResultDataResponse data;

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public BidS2SResultDataResponse getData() {
        return data;
    }

    public void setData(BidS2SResultDataResponse data) {
        this.data = data;
    }
}
