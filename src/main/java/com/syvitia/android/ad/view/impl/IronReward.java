/*
 * Wraps ironSource's rewarded video, which the SDK manages through static calls. load turns on
 * network state tracking and reports loaded at once if a video is already available. It then
 * registers a listener that reports later availability, open, close and reward. show plays a video
 * only when the SDK says one is available.
 */
package com.syvitia.android.ad.view.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronReward extends AdsReward {

    public IronReward(IAdsAction action) {
        super(action);
    }

    @Override
    public boolean show(Activity activity) {
        // Availability comes from the SDK; returns false with no callback when no video is ready.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            return true;
        }
        return false;
    }

    @Override
    public void load(final Context context, String adid) {
        // Tracking is turned on with the given context each time load runs.
        IronSource.shouldTrackNetworkState(context, true);
        // A video may already be available before the listener is set
        if (IronSource.isRewardedVideoAvailable()) {
            Log.e("IronReward", "RewardedAd onRewardedAdLoaded ");
            // When a video is available now and another becomes available later, onLoaded can fire
            // more than once for one load.
            notifyLoaded();
        }
        // Each load replaces the SDK listener, so the instance that loaded last gets the events.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                // Losing availability is not reported, so callers still rely on show's return
                // value.
                if (available) {
                    Log.e("IronReward", "RewardedAd onRewardedAdLoaded ");
                    notifyLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                notifyClosed();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                notifyOpened();
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // A null placement yields a reward of 0.
                int rewarded = placement == null ? 0 : placement.getRewardAmount();
                notifyRewarded(rewarded);
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAdEnded() {
            }
        });
    }
}
