/*
 * Starts the Pangle SDK for platform id 6 with the app id from the constructor and the icon from
 * AppContext. initPlatform builds a PAGConfig through buildConfig and forwards the SDK's success
 * or failure callback to the caller's listener, with errors thrown during the call reported the
 * same way.
 */
package com.jalvator.ads.adapter.pangle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import app.config.AppContext;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.pangle.PangleShowAdapter;
import sdk.ads.core.platform.factory.AdFactoryBase;

/**
 * 管理广告平台相关
 */
@Keep
public class PangleAdPlatform extends AbstractAdPlatform {
    public final String TAG = "PangleAdPlatform";
    public final String AppId;

    public PangleAdPlatform(String appId) {
        this.AppId = appId;
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return PangleShowAdapter.class;
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        try {
            // The outcome arrives later through the callback; a failure passes Pangle's own code
            // and message straight into InitError.
            PAGSdk.init(AppContext.getInstance().getContext(), buildConfig(AppId, AppContext.getInstance().getAppIconId()), new PAGSdk.PAGInitCallback() {
                @Override
                public void fail(int code, String msg) {
                    listener.onInitFailure(getAdPlatformId(), InitError.create(code, msg));
                }

                @Override
                public void success() {
                    listener.onInitSuccess(getAdPlatformId());
                }
            });
        } catch (Throwable e) {
            // Catching Throwable means errors thrown during setup, not only exceptions, still
            // reach the listener as a failure.
            e.printStackTrace();
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    /**
     * 构建穿山甲的配置
     */
    private PAGConfig buildConfig(String appId, int iconLocal) {
        // Texture view rendering is on and multi-process support is off for every config built
        // here.
        return new PAGConfig.Builder()
                .appId(appId)
                .appIcon(iconLocal)
                .useTextureView(true)
                .supportMultiProcess(false)
                .build();
    }

    @Override
    public int getAdPlatformId() {
        return 6;
    }
}
