/*
 * Starts Unity Ads for platform id 10 with a game id that can be changed after construction, and
 * keeps a thread-safe set of loaded ad ids. initPlatform passes the id and a test-mode flag to
 * UnityAds.initialize and forwards its completion or failure to the listener.
 */
package com.jalvator.ads.adapter.unity;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import app.config.AppContext;
import app.device.CommonUtils;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.unity.UnityShowAdapter;
import sdk.ads.core.platform.factory.AdFactoryBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 管理广告平台相关
 */
@Keep
public class UnityAdPlatform extends AbstractAdPlatform {
    public final String TAG = UnityAdPlatform.class.getSimpleName();

    /**
     * Read each time initPlatform runs, so a value set through setUnityId only affects later
     * initialisations.
     */
    public String unityId;

    /**
     * Synchronized, so add, contains and remove are each atomic across threads; a repeated id is
     * kept once.
     */
    public Set<String> loadAdList = Collections.synchronizedSet(new HashSet<String>());

    public UnityAdPlatform(String mAppId) {
        this.unityId = mAppId;
    }

    public void addLoadedAdId(String id) {
        loadAdList.add(id);
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return UnityShowAdapter.class;
    }

    public String getUnityId() {
        return unityId;
    }

    public boolean hasLoadedAdId(String id) {
        return loadAdList.contains(id);
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        try {
            final Context context = AppContext.getInstance().getContext();
            // Test mode is on when either the global SDK flag or the test check for platform id 10
            // is true.
            UnityAds.initialize(context, unityId, CommonUtils.isSdkEnabled() || CommonUtils.isTestAdnId(this.getAdPlatformId()),
                    new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {
                            listener.onInitSuccess(getAdPlatformId());
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                            // The failure code is the enum's ordinal, so it follows the
                            // declaration order of UnityAdsInitializationError and changes if that
                            // order does.
                            listener.onInitFailure(getAdPlatformId(), InitError.create(error.ordinal(), message));
                        }
                    });
        } catch (Throwable e) {
            // Catching Throwable also turns errors thrown during setup into a failure with message
            // "10 init fail:" plus the cause's text.
            e.printStackTrace();
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    public void removeLoadedAdId(String id) {
        loadAdList.remove(id);
    }


    public void setUnityId(String id) {
        this.unityId = id;
    }

    @Override
    public int getAdPlatformId() {
        return 10;
    }

}
