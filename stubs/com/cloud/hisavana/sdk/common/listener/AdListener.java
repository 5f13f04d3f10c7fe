package com.cloud.hisavana.sdk.common.listener;

/** Stand-in for the HiSavana ad SDK's ad listener: load and show results. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdShow() {
    }

    public void onError(String message) {
    }
}
