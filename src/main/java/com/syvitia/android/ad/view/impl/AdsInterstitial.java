/*
 * Interstitial base adding show(), whose return value tells whether an ad was presented.
 */
package com.syvitia.android.ad.view.impl;

import com.google.android.gms.ads.InterstitialAd;

public abstract class AdsInterstitial extends AdsCallback<InterstitialAd> {

    public AdsInterstitial(IAdsAction action) {
        super(action);
    }

    public abstract boolean show();
}
