/*
 * Abstract base for app-open ad adapters built on AdBase with an AdConfig. Subclasses provide a
 * plain load and a bidding load taking a BidConfig, plus show, destroy and getAdId.
 */
package com.syvitia.android.multi.ad.view.impl;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.syvitia.android.multi.bid.BidConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AdsAppOpen<T> extends AdBase<T>{

    public AdsAppOpen(AdConfig adConfig) {
        super(adConfig);
    }
    /**
     * @param screenOrientation {@link AppOpenAdOrientation}
     */
    public abstract void load(Context context, @AppOpenAdOrientation int screenOrientation, String adId);

    /**
     * 竞价
     * @param screenOrientation {@link AppOpenAdOrientation}
     */
    public abstract void load(Context context, @AppOpenAdOrientation int screenOrientation, String adId, BidConfig bidConfig);

    /**
     * Source-retention marker with no members or value list, so it documents the orientation int
     * but restricts no value at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppOpenAdOrientation {
    }


    public abstract boolean show(@Nullable Activity activity);

    public abstract void destroy();

    public abstract String getAdId();
}
