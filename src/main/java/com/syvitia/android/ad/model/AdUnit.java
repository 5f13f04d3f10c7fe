package com.syvitia.android.ad.model;

/**
 * One step of a unit's waterfall: key 1 is the self-served unit, key 2 a network unit (code is
 * its unit id); lower sort goes first.
 */
public class AdUnit {
    private int key;
    private String code;
    private int sort;

    public AdUnit(int key, String code, int sort) {
        this.key = key;
        this.code = code;
        this.sort = sort;
    }

    public AdUnit(int key, int code, int sort) {
        this(key, String.valueOf(code), sort);
    }

    public int getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    public int getSort() {
        return sort;
    }
}
