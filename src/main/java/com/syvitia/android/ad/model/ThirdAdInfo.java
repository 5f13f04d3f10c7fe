package com.syvitia.android.ad.model;

/**
 * A network unit in a unit's config answer: code is the network's unit id, sort its place.
 */
public class ThirdAdInfo {
    private String code;
    private int sort;

    public String getCode() {
        return code;
    }

    public int getSort() {
        return sort;
    }
}
