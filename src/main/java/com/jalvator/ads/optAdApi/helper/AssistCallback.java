package com.jalvator.ads.optAdApi.helper;

/**
 * Hooks the app hands to the ad SDK at init.
 */
public interface AssistCallback {

    /** Asked when the SDK needs the app to initialise it again. */
    void reInitSdk();
}
