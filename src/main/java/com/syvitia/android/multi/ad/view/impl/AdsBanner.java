/*
 * Abstract base for banner ad adapters built on AdBase. Subclasses implement a plain load and a
 * bidding load with a BidConfig, show into a ViewGroup, destroy and getAdId; getAdSize maps a size
 * code to a width and height pair.
 */
package com.syvitia.android.multi.ad.view.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.syvitia.android.multi.bid.BidConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AdsBanner<T> extends AdBase<T> {

    public AdsBanner(AdConfig adConfig) {
        super(adConfig);
    }

    /**
     * @param bannerAdSize 广告大小 {@link BannerAdSize}
     */
    public abstract void load(Context context, String adId, @BannerAdSize int bannerAdSize);

    /**
     * 竞价加载
     * @param bannerAdSize 广告大小 {@link BannerAdSize}
     */
    public abstract void load(Context context, String adId, @BannerAdSize int bannerAdSize, BidConfig bidConfig);

    /**
     * @param viewGroup container
     */
    public abstract boolean show(ViewGroup viewGroup);

    public abstract void destroy();

    // 1001 为 320x50，其余为 300x250
    public int[] getAdSize(@BannerAdSize int bannerAdSize){
        // A new array is built on each call, so callers may change it; index 0 holds the width and
        // index 1 the height, as in {320, 50}.
        int[] size = new int[2];
        if (bannerAdSize == 1001) {
            size[0] = 320;
            size[1] = 50;
        } else {
            size[0] = 300;
            size[1] = 250;
        }

        return size;
    }

    public abstract String getAdId();

    @Retention(RetentionPolicy.SOURCE)
    public @interface BannerAdSize {}
}
