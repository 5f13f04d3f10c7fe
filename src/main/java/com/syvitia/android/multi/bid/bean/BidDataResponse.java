/*
 * Gson-mapped body of the bid reply's data object: a list of per-request results plus the integer
 * success and total fields. @Keep stops code shrinking from renaming or removing the members that
 * Gson fills by reflection, and any key absent from the JSON leaves null or 0.
 */
package com.syvitia.android.multi.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class BidDataResponse {
    @SerializedName("results")
    private List<BidS2SResultResponse> results;
    @SerializedName("success")
    private int      success;
    @SerializedName("total")
    private int      total;

    public List<BidS2SResultResponse> getResults() {
        return results;
    }

    public void setResults(List<BidS2SResultResponse> results) {
        this.results = results;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
