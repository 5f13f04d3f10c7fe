// Stand-in for the InMobi ads SDK (outside ad service): always filled; show reports displayed, dismissed.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

/**
 * Stand-in for the InMobi ads SDK: a request is always filled; show displays nothing real and
 * reports displayed, then dismissed. No network is called.
 */
public class InMobiInterstitial {
    private InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        fetch();
        getPreloadManager().load();
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager(this::fetch, () -> {
            ready = true;
            StandInAds.post(() -> {
                if (listener != null) {
                    listener.onAdLoadSucceeded(this, new AdMetaInfo(StandInAds.BID));
                }
            });
        });
    }

    private void fetch() {
        StandInAds.post(() -> {
            if (listener != null) {
                listener.onAdFetchSuccessful(this, new AdMetaInfo(StandInAds.BID));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            StandInAds.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(this);
                }
            });
            return;
        }
        ready = false;
        StandInAds.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this, new AdMetaInfo(StandInAds.BID));
            listener.onRewardsUnlocked(this, new HashMap<>());
            listener.onAdDismissed(this);
        });
    }
}
