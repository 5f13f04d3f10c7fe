/*
 * Exposes banner ads through IOptAdRender by delegating to one BannerPlacement built from a scene
 * and an OptBannerType. Unlike the other wrappers, its type code depends on constructor input and
 * is fixed for the object's lifetime. Loading is refused with a failure callback until OptAdSdk
 * reports initialization. Display returns an IRenderView placed into a caller-supplied ViewGroup,
 * with or without an explicit placeholder color.
 */
package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.banner.cache.BannerPlacement;

public class OptBanner implements IOptAdRender {

    public final BannerPlacement optBannerMgr;
    /**
     * Final and set once in the constructor, so the code never changes after construction.
     */
    public final int adType;

    public OptBanner(String scene, OptBannerType optBannerType) {
        optBannerMgr = new BannerPlacement(scene, optBannerType);
        // Reference comparison picks the code: TYPE_BANNER_320_50 gives 1, and any other type,
        // including a null optBannerType, falls to the else branch and gives 8.
        if (optBannerType == OptBannerType.TYPE_BANNER_320_50) {
            adType = 1;
        } else {
            adType = 8;
        }
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public void stopAutoLoad() {
        optBannerMgr.release();
    }

    @Override
    public void destroy() {
        optBannerMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        return optBannerMgr.isLoaded();
    }

    @Override
    public OptAdInfo isReady() {
        // Delegates to isReady with the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optBannerMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optBannerMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // Checked before any placement call; on failure the listener gets STATUS_FAILED, a null
        // second argument and ERROR_LOAD_NO_SDK_INIT, and a null listener turns this into a silent
        // no-op.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optBannerMgr.load(ignoreCache, loadListener);
    }

    public IRenderView show(ViewGroup containerFrom, @ColorInt int placeHolderColor, final String scene, final OptAdRenderShowListener showListener) {
        return optBannerMgr.show(containerFrom, placeHolderColor, scene, showListener);
    }

    public IRenderView show(ViewGroup containerFrom, final String scene, OptAdRenderShowListener showListener) {
        return optBannerMgr.show(containerFrom, scene, showListener);
    }
}
