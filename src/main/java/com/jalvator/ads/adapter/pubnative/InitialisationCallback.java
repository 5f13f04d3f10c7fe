/*
 * Turns HyBid's single success flag into a call on the listener held by the owning InitRunnable,
 * tagged with that runnable's platform id.
 */
package com.jalvator.ads.adapter.pubnative;

import net.pubnative.lite.sdk.HyBid;

import sdk.ads.core.common.init.InitError;

public class InitialisationCallback implements HyBid.InitialisationListener {

    public final InitRunnable initRunnable;

    public InitialisationCallback(InitRunnable runnable) {
        this.initRunnable = runnable;
    }

    @Override
    public void onInitialisationFinished(boolean success) {
        if (success) {
            initRunnable.listener.onInitSuccess(initRunnable.platform.getAdPlatformId());
        } else {
            // HyBid gives no reason here, so the failure text is only the platform id followed by
            // " init fail", e.g. "2 init fail".
            initRunnable.listener.onInitFailure(initRunnable.platform.getAdPlatformId(),
                    InitError.create(initRunnable.platform.getAdPlatformId() + " init fail"));
        }
    }
}
