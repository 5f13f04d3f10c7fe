/*
 * Rewarded-ad base whose show takes the Activity to present in and returns whether an ad was
 * shown.
 */
package com.syvitia.android.ad.view.impl;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;

public abstract class AdsReward extends AdsCallback<RewardedAd> {
    public AdsReward(IAdsAction action) {
        super(action);
    }

    public abstract boolean show(Activity activity);
}
