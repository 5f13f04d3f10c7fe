/*
 * Builds an AdMob banner view, loads it with the shared request builder, and turns the SDK's
 * listener callbacks into the AdsCallback notify methods. The view takes its size from the
 * inherited adSize and its ad unit from adid. Paid events go through onPaidEvent, which pairs the
 * AdValue with the view's response info to build an AdPaid.
 */
package com.syvitia.android.ad.view.impl;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;

public class AdMobBanner extends AdsBanner {

    public AdMobBanner(IAdsAction action) {
        super(action);
    }

    @Override
    public void load(Context context, final String adid) {
        // A new AdView is made on every load call; only the listeners below hold it.
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adid);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                notifyClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdMobBanner", "BannerAd Load Fail, errorCode = " + errorCode);
                notifyFailed(errorCode);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            // onAdClicked is not overridden here, so an open is reported as opened and then
            // clicked.
            @Override
            public void onAdOpened() {
                notifyOpened();
                notifyClicked();
            }
        });
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue value) {
                AdMobBanner.this.onPaidEvent(adView, value);
            }
        });
        adView.loadAd(AdMobPlatform.createRequestBuilder(context).build());
    }

    /**
     * createPaidInfo returns null when the precision type is 0, and notifyPaid then drops the
     * event.
     */
    public void onPaidEvent(AdView covertView, AdValue adValue) {
        notifyPaid(AdMobPlatform.createPaidInfo(adValue, covertView.getResponseInfo()));
    }
}
