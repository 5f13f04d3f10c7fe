/*
 * Creates an ironSource banner layout in the given context, which must be an Activity, sized from
 * the inherited AdMob adSize. The listener forwards load, click, screen open and dismiss
 * callbacks. Each load destroys the previous layout first, so one instance holds one live banner
 * at a time. The layout is made visible only once it has loaded.
 */
package com.syvitia.android.ad.view.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronBanner extends AdsBanner {

    /**
     * Layout from the last load, kept so the next load can destroy it.
     */
    private IronSourceBannerLayout bannerLayout;

    public IronBanner(IAdsAction action) {
        super(action);
    }

    @Override
    public void load(Context context, String adid) {
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
        // The cast throws ClassCastException when context is not an Activity; width and height are
        // copied from the AdMob AdSize.
        final IronSourceBannerLayout layout = IronSource.createBanner((Activity) context, new ISBannerSize(adSize.getWidth(), adSize.getHeight()));
        bannerLayout = layout;
        layout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // Shown only after a successful load.
                layout.setVisibility(View.VISIBLE);
                notifyLoaded();
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                notifyFailed(ironSourceError.getErrorCode());
            }

            @Override
            public void onBannerAdClicked() {
                notifyClicked();
            }

            @Override
            public void onBannerAdScreenDismissed() {
                notifyClosed();
            }

            @Override
            public void onBannerAdScreenPresented() {
                notifyOpened();
            }

            // Leaving the app is not reported, so a click is counted only through
            // onBannerAdClicked.
            @Override
            public void onBannerAdLeftApplication() {
            }
        });
        IronSource.loadBanner(layout);
    }
}
