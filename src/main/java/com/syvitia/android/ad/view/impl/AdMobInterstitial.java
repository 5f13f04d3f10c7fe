/*
 * Loads an AdMob interstitial, keeps the newest instance for show(), and forwards its listener
 * callbacks to the AdsCallback notify methods. Paid events go through onPaidEvent to
 * AdMobPlatform.createPaidInfo. load must run and the SDK must report the ad as loaded before
 * show() presents anything.
 */
package com.syvitia.android.ad.view.impl;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.OnPaidEventListener;
import com.syvitia.common.MLog;

public class AdMobInterstitial extends AdsInterstitial {
    /**
     * Replaced on each load; null until the first load, which makes show() return false.
     */
    private InterstitialAd interstitialAd;

    public AdMobInterstitial(IAdsAction action) {
        super(action);
    }

    @Override
    public void load(Context context, String adid) {
        // A final local copy is needed so the anonymous paid listener can pass this exact instance
        // to onPaidEvent.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        this.interstitialAd = interstitialAd;
        interstitialAd.setAdUnitId(adid);
        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue value) {
                AdMobInterstitial.this.onPaidEvent(interstitialAd, value);
            }
        });
        interstitialAd.setAdListener(new AdListener() {
            // Set only by onAdClicked; every other callback clears it, so it marks a click inside
            // the current show cycle.
            boolean isClick = false;

            @Override
            public void onAdClicked() {
                isClick = true;
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
                isClick = false;
                notifyClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isClick = false;
                Log.e("AdMobInterstitial", "onAdFailedToLoad errorCode = " + errorCode);
                notifyFailed(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app counts as a click unless onAdClicked already reported one
                if (!isClick){
                    notifyClicked();
                }
                isClick = false;
            }

            @Override
            public void onAdLoaded() {
                isClick = false;
                MLog.debug("AdMobInterstitial", "onAdLoaded success");
                notifyLoaded();
            }

            @Override
            public void onAdOpened() {
                isClick = false;
                notifyOpened();
            }
        });
        interstitialAd.loadAd(AdMobPlatform.createRequestBuilder(context).build());
    }

    @Override
    public boolean show() {
        // Returns false with no callback when load never ran or the ad is still loading or failed;
        // for example, calling show right after load usually gives false until onAdLoaded fires.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Same conversion as in the banner; a null AdPaid is dropped by notifyPaid.
     */
    public void onPaidEvent(InterstitialAd covertView, AdValue adValue) {
        notifyPaid(AdMobPlatform.createPaidInfo(adValue, covertView.getResponseInfo()));
    }
}
