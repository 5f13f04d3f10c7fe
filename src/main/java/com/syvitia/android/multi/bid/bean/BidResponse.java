/*
 * Top level of the bid reply as parsed by Gson. The nesting runs from data to BidDataResponse,
 * whose results list holds BidS2SResultResponse entries; each entry wraps a
 * BidS2SResultDataResponse, whose bid is a BidS2SBidResponse. Here success is a boolean, while the
 * nested BidDataResponse keeps its own integer success, so the two must not be confused.
 */
package com.syvitia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BidResponse {
    @SerializedName("code")
    private int               code;
    @SerializedName("country")
    private String            country;
    @SerializedName("data")
    private BidDataResponse   data;
    @SerializedName("ip")
    private String            ip;
    @SerializedName("success")
    private boolean           success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public BidDataResponse getData() {
        return data;
    }

    public void setData(BidDataResponse data) {
        this.data = data;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
