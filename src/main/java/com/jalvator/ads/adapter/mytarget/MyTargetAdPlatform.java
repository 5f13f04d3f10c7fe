/*
 * Registers platform id 25 with MyTargetShowAdapter as its show adapter; no SDK setup is done, so
 * initPlatform reports success straight away on the caller's thread.
 */
package com.jalvator.ads.adapter.mytarget;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.mytarget.MyTargetShowAdapter;
import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * 管理广告平台相关
 */
@Keep
public class MyTargetAdPlatform extends AbstractAdPlatform {
    public static final String TAG = "MyTargetAdPlatform";

    public MyTargetAdPlatform() {
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return MyTargetShowAdapter.class;
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        // No SDK call is made, so callers always get success synchronously, before initPlatform
        // returns.
        listener.onInitSuccess(getAdPlatformId());
    }

    @Override
    public int getAdPlatformId() {
        return 25;
    }
}
