/*
 * Loads an AdMob rewarded ad and forwards its load, show and reward callbacks to the AdsCallback
 * notify methods. The ad unit id is fixed when the RewardedAd is made, and load results arrive
 * through the load callback. Open, close, show failure and reward callbacks are attached only when
 * show() is called, and only for a loaded ad. Paid events go through onPaidEvent.
 */
package com.syvitia.android.ad.view.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMobReward extends AdsReward {
    /**
     * Replaced on each load; null until load, which makes show() return false.
     */
    private RewardedAd rewardedAd;

    public AdMobReward(IAdsAction action) {
        super(action);
    }

    @Override
    public void load(Context context, String adid) {
        // A final local copy is needed so the paid listener reports this exact instance.
        final RewardedAd rewardedAd = new RewardedAd(context, adid);
        this.rewardedAd = rewardedAd;
        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue value) {
                AdMobReward.this.onPaidEvent(rewardedAd, value);
            }
        });
        // This callback covers only load success and failure; presentation events come from the
        // callback built in show().
        rewardedAd.loadAd(AdMobPlatform.createRequestBuilder(context).build(), new RewardedAdLoadCallback(){

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.e("AdMobReward", " load Failed errorCode = " + errorCode);
                notifyFailed(errorCode);
            }

            @Override
            public void onRewardedAdLoaded() {
                Log.e("AdMobReward", "onRewardedAdLoaded ");
                notifyLoaded();
            }
        });
    }

    public void onPaidEvent(RewardedAd covertView, AdValue adValue) {
        notifyPaid(AdMobPlatform.createPaidInfo(adValue, covertView.getResponseInfo()));
    }

    @Override
    public boolean show(Activity activity) {
        // Returns false with no callback when load never ran or the ad is not yet loaded.
        if (rewardedAd != null && rewardedAd.isLoaded()){
            // A fresh callback is made for each show, so each presentation's events reach the
            // action.
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    notifyClosed();
                }

                @Override
                public void onRewardedAdOpened() {
                    notifyOpened();
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    Log.e("AdMobReward", " show Failed errorCode = " + errorCode);
                    // A show failure uses the same notifyFailed path as a load failure, so the
                    // action sees both through onFailed.
                    notifyFailed(errorCode);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem item) {
                    // The amount comes from the SDK's RewardItem, e.g. an item of amount 10 calls
                    // onRewarded(10).
                    notifyRewarded(item.getAmount());
                }
            };
            rewardedAd.show(activity, adCallback);
            return true;
        }
        return false;
    }
}
