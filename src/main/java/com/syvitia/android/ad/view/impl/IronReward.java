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
        if (IronSource.b()) {
            IronSource.e();
            return true;
        }
        return false;
    }

    @Override
    public void load(final Context context, String s) {
        IronSource.a(context, true);
        // A video may already be available before the listener is set
        if (IronSource.b()) {
            Log.e("IronReward", "RewardedAd onRewardedAdLoaded ");
            notifyLoaded();
        }
        IronSource.a(new RewardedVideoListener() {
            @Override
            public void b(IronSourceError ironSourceError) {
            }

            @Override
            public void a(boolean b) {
                // Only a true value reports loaded. False is ignored.
                if (b) {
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
            public void a(Placement placement) {
                // A null placement gives a reward of 0.
                int rewarded = placement == null ? 0 : placement.d();
                notifyRewarded(rewarded);
            }

            @Override
            public void b(Placement placement) {
            }

            @Override
            public void g() {
            }

            @Override
            public void b() {
            }
        });
    }
}
