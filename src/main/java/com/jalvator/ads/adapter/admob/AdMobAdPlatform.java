package com.jalvator.ads.adapter.admob;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import ads.admob.AdmobPlatform;
import app.config.AppContext;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * AdMob (platform 4), created by AdPlatformFactory with no parameters: the app id comes from the
 * manifest, so init only starts the SDK. Its adapters come from AdmobPlatform.
 */
@Keep
public class AdMobAdPlatform extends AbstractAdPlatform {

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return AdmobPlatform.class;
    }

    @Override
    public void initPlatform(@NonNull InitListener listener) {
        try {
            MobileAds.initialize(AppContext.getInstance().getContext());
            listener.onInitSuccess(getAdPlatformId());
        } catch (Throwable e) {
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getAdPlatformId() {
        return 4;
    }
}
