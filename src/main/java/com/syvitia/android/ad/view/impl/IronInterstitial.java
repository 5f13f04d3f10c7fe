/*
 * Wraps ironSource's interstitial, which the SDK manages through static calls. load registers a
 * listener with IronSource and then requests an interstitial. show presents one whenever the SDK
 * reports it ready. Each load replaces the SDK listener, so events reach the instance that loaded
 * last.
 */
package com.syvitia.android.ad.view.impl;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronInterstitial extends AdsInterstitial {
    public IronInterstitial(IAdsAction action) {
        super(action);
    }

    @Override
    public boolean show() {
        // Readiness is asked of the SDK, not of this object, so this returns true whenever an
        // interstitial is ready.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        }
        return false;
    }

    @Override
    public void load(Context context, String adid) {
        // The listener is set before IronSource.loadInterstitial() is called.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdClicked() {
                notifyClicked();
            }

            // Show success and show failure are not forwarded; a presented ad is reported through
            // onInterstitialAdOpened.
            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdReady() {
                notifyLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                notifyFailed(ironSourceError.getErrorCode());
            }

            @Override
            public void onInterstitialAdOpened() {
                notifyOpened();
            }

            @Override
            public void onInterstitialAdClosed() {
                notifyClosed();
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            }
        });
        IronSource.loadInterstitial();
    }
}
