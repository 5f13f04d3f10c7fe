package com.syvitia.android.ad.model;

/** The ad config answer; code 0 is success. */
public class AdsConfigResponse {
    private int code;
    private AdsConfig data;

    public int getCode() {
        return code;
    }

    public AdsConfig getData() {
        return data;
    }
}
