/*
 * Holds the stored self-served splash answer: a status code plus the splash config in data.
 */
package com.syvitia.android.ad.model;

/** The stored self-served splash answer. */
public class SelfSplashAdResponse {
    private int code;
    private SelfSplashAdConfig data;

    public int getCode() {
        return code;
    }

    public SelfSplashAdConfig getData() {
        return data;
    }
}
