/*
 * Carries the status code, message and per-instance results of a bid reply as plain mutable
 * fields.
 */
package com.jalvator.ads.bid.bean;

import java.util.List;

/**
 * Answer of a server-side bid request.
 */
public class BidResponse {

    private int code;
    private String msg;
    /**
     * Null until set, so callers must check it before reaching the results.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The per-instance answers. */
    public static class Data {
        /**
         * One entry per instance, each tagged with its instance id in BidS2SResultResponse.
         */
        private List<BidS2SResultResponse> results;

        public List<BidS2SResultResponse> getResults() {
            return results;
        }

        public void setResults(List<BidS2SResultResponse> results) {
            this.results = results;
        }
    }
}
