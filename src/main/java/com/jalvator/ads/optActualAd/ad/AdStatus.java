package com.jalvator.ads.optActualAd.ad;

/**
 * Load state of one ad instance.
 */
public enum AdStatus {
    NOT_LOAD, LOAD_PENDING, LOAD_SUCCESS, LOAD_FAILED
}
