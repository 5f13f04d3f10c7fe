/*
 * Runs HyBid setup for a PubNativeAdPlatform and hands the outcome to an InitialisationCallback
 * that holds this runnable, so the callback can reach both the platform and the listener stored
 * here.
 */
package com.jalvator.ads.adapter.pubnative;

import android.app.Application;

import app.config.AppContext;
import app.device.CommonUtils;
import app.ads.config.AdSdkManager;
import sdk.ads.core.common.init.InitListener;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

public class InitRunnable implements Runnable {

    public final PubNativeAdPlatform platform;
    public final InitListener listener;

    public InitRunnable(PubNativeAdPlatform platform, InitListener listener) {
        this.platform = platform;
        this.listener = listener;
    }

    @Override
    public void run() {
        // setup test mode
        HyBid.setTestMode(CommonUtils.isSdkEnabled() || CommonUtils.isTestAdnId(platform.getAdPlatformId()));
        // set default audio state of videos
        HyBid.setVideoAudioStatus(AdSdkManager.getInstance().isMute() ? AudioState.MUTED : AudioState.DEFAULT);

        // set required configuration parameters
        final Application application = AppContext.getInstance().getApplication();
        // Test mode and audio state are set above before initialize; the app token comes from the
        // platform object, and passing this lets the callback report through the same listener.
        HyBid.initialize(platform.appToken, application,
                new InitialisationCallback(this));

    }
}
