package com.syvitia.android.ad.view.impl;

import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronInterstitial extends AdsInterstitial {
    public IronInterstitial(IAdsAction action) {
        super(action);
    }

    @Override
    public boolean show() {
        if (IronSource.a()) {
            IronSource.d();
            return true;
        }
        return false;
    }

    @Override
    public void load(Context context, String s) {
        // The listener is set before IronSource.c() is called.
        IronSource.a(new InterstitialListener() {
            @Override
            public void d() {
                notifyClicked();
            }

            @Override
            public void f() {
            }

            @Override
            public void a() {
                notifyLoaded();
            }

            @Override
            public void a(IronSourceError ironSourceError) {
                notifyFailed(ironSourceError.a());
            }

            @Override
            public void e() {
                notifyOpened();
            }

            @Override
            public void c() {
                notifyClosed();
            }

            @Override
            public void c(IronSourceError ironSourceError) {
            }
        });
        IronSource.c();
    }
}
