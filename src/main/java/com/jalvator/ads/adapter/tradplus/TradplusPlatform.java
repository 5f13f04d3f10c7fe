/*
 * Starts the TradPlus SDK for platform id 22 with the app id given at construction and keeps a
 * thread-safe set of loaded ad ids. initPlatform returns success at once when the SDK is already
 * set up; otherwise it may turn on test devices, registers a success listener and then starts the
 * SDK.
 */
package com.jalvator.ads.adapter.tradplus;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;
import com.tradplus.ads.open.TradPlusSdk;

import app.config.AppContext;
import app.device.CommonUtils;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.tradplus.TradplusShowAdapter;
import sdk.ads.core.platform.factory.AdFactoryBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 管理广告平台相关
 */
@Keep
public class TradplusPlatform extends AbstractAdPlatform {
    public final String appId;

    /**
     * 已加载的广告 id
     */
    public Set<String> loadAdList = Collections.synchronizedSet(new HashSet<String>());

    public TradplusPlatform(String mAppId) {
        this.appId = mAppId;
    }

    /**
     * loadAdList is a synchronized set, so add, contains and remove are each atomic across
     * threads, and a repeated id is stored once.
     */
    public void addLoadedAdId(String id) {
        loadAdList.add(id);
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return TradplusShowAdapter.class;
    }

    public boolean hasLoadedAdId(String id) {
        return loadAdList.contains(id);
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        try {
            // Skips a second initSdk when TradPlus reports it is already initialised, and answers
            // the listener synchronously.
            if (TradPlusSdk.getIsInit()) {
                Log.i("TradPlusLog", "TradPlusLog has success, return");
                listener.onInitSuccess(getAdPlatformId());
            } else {
                // Check for test adnId
                if (CommonUtils.isSdkEnabled() || CommonUtils.isTestAdnId(getAdPlatformId())) {
                    TestDeviceUtil.getInstance().setNeedTestDevice(true);
                }
                // The listener is registered before initSdk so the success callback cannot be
                // missed; it has no failure method, so only exceptions thrown here reach
                // onInitFailure.
                TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
                    @Override
                    public void onInitSuccess() {
                        listener.onInitSuccess(getAdPlatformId());
                    }
                });
                TradPlusSdk.initSdk(AppContext.getInstance().getContext(), appId);
            }
        } catch (Exception e) {
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    public void removeLoadedAdId(String id) {
        loadAdList.remove(id);
    }

    @Override
    public int getAdPlatformId() {
        return 22;
    }
}
