// Stand-in for the HiSavana ad SDK (outside ad service): a placeholder splash ad.
package com.cloud.hisavana.sdk.manager.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.cloud.hisavana.sdk.common.listener.SkipListener;
import com.cloud.hisavana.sdk.manager.PlaceholderAdManager;

/**
 * Stand-in for the HiSavana ad SDK's splash ad manager: the placeholder ad of PlaceholderAdManager.
 */
public class SplashAdManager extends PlaceholderAdManager {
    private SkipListener skipListener;

    public SplashAdManager(Context context, ViewGroup container, String placementId) {
        super(context, container, placementId);
    }

    public boolean isAdReady() {
        return loaded;
    }

    public double getAdPrice() {
        return bidPrice();
    }

    public void setSkipListener(SkipListener listener) {
        this.skipListener = listener;
    }
}
