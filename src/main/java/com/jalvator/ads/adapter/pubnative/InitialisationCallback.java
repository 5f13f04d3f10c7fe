package com.jalvator.ads.adapter.pubnative;

import net.pubnative.lite.sdk.HyBid;

public class InitialisationCallback implements HyBid.InitialisationListener {

    public final InitRunnable initRunnable;

    public InitialisationCallback(InitRunnable runnable) {
        this.initRunnable = runnable;
    }

    @Override
    public void onInitialisationFinished(boolean success) {
        // Success is reported for both values of the flag. onInitFailure is never called from
        // here.
        initRunnable.listener.onInitSuccess(initRunnable.platform.getAdPlatformId());
    }
}
