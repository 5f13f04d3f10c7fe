package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's reward item. */
public interface RewardItem {
    String getType();

    int getAmount();
}
