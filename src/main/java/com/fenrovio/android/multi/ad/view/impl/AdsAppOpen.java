/*
 * Declares the contract an app-open ad adapter fills on top of BaseAds: loading with JSON and
 * mediation extras or from an adm string with a BidCallback, showing into an optional Activity
 * with a boolean result, and destroying.
 */
package com.fenrovio.android.multi.ad.view.impl;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.fenrovio.android.multi.bid.BidCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public abstract class AdsAppOpen<T> extends BaseAds<T> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface AppOpenAdOrientation {
    }

    public AdsAppOpen(AdsConfig placement) {
        super(placement);
    }

    public abstract String getPlatformName();

    public abstract void destroy();

    public abstract void loadAdWithExtras(int adType, String jsonExtra, Map<String, Object> mediationExtras);

    public abstract void loadAd(int adType, String adm, BidCallback callback);

    public abstract boolean showAd(@Nullable Activity activity);
}
