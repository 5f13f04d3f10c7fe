/*
 * Base for banners that adds a size, LARGE_BANNER by default, which subclasses read when load
 * builds the banner.
 */
package com.syvitia.android.ad.view.impl;

import android.view.View;

import com.google.android.gms.ads.AdSize;

public abstract class AdsBanner extends AdsCallback<View> {

    protected AdSize adSize = AdSize.LARGE_BANNER;

    public AdsBanner(IAdsAction action) {
        super(action);
    }

    /**
     * Takes effect only on the next load call.
     */
    public void setAdSize(AdSize adSize){
        this.adSize = adSize;
    }

}
