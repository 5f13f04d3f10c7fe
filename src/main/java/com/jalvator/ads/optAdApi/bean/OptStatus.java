package com.jalvator.ads.optAdApi.bean;

/**
 * Outcome passed to OptAdLoadListener.onAdLoadEnd.
 */
public enum OptStatus {
    STATUS_SUCCESS,
    STATUS_FAILED
}
