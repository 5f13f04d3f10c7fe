/*
 * Declares the banner adapter contract on BaseAds: loading with JSON and mediation extras or from
 * an adm string with a BidCallback, showing into a ViewGroup, destroying, and mapping a size code
 * to pixel dimensions.
 */
package com.fenrovio.android.multi.ad.view.impl;

import android.view.ViewGroup;

import com.fenrovio.android.multi.bid.BidCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class AdsBanner<T> extends BaseAds<T> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerAdSize {
    }

    public AdsBanner(AdsConfig placement) {
        super(placement);
    }

    public abstract String getPlatformName();

    public abstract void destroy();

    public abstract void loadAdWithExtras(String jsonExtra, int adType, Map<String, Object> mediationExtras);

    public abstract void loadAd(String adm, int adType, BidCallback callback);

    public abstract boolean showAd(ViewGroup viewGroup);

    /**
     * Returns width then height: 1001 gives {320, 50}, and any other value, for example 0, gives
     * {300, 250}.
     */
    public int[] getAdSize(@BannerAdSize int adSize) {
        int[] sizes = new int[2];
        if (adSize == 1001) {
            sizes[0] = 320;
            sizes[1] = 50;
        }else {
            sizes[0] = 300;
            sizes[1] = 250;
        }
        return sizes;
    }
}
