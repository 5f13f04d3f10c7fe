/*
 * Exposes a mixed banner/native render slot through IOptAdRender by delegating to one
 * RenderPlacement built from the constructor's scene. Loading is guarded by the SDK initialization
 * check, which reports a failure through the listener instead of loading. The two show overloads
 * go to different placement methods, showRender and show, so they are not interchangeable
 * shortcuts of one another. Both take a layout resource and return an IRenderView.
 */
package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.placement.render.RenderPlacement;

public class OptMixBannerNative implements IOptAdRender {

    public final RenderPlacement optMixBannerNativeMgr;

    public OptMixBannerNative(String scene) {
        optMixBannerNativeMgr = new RenderPlacement(scene);
    }

    @Override
    public int getAdType() {
        // Fixed type code 7, unique among this package's wrappers.
        return 7;
    }

    @Override
    public void stopAutoLoad() {
        optMixBannerNativeMgr.stopAutoLoad();
    }

    @Override
    public void destroy() {
        optMixBannerNativeMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        // isLoadComplete is answered by the placement's isReady; isReady(scene) instead returns
        // the placement's getAdInfo result.
        return optMixBannerNativeMgr.isReady();
    }

    @Override
    public OptAdInfo isReady() {
        // Queries the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optMixBannerNativeMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optMixBannerNativeMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener adLoadListener) {
        // When the SDK is not initialized, a non-null listener receives STATUS_FAILED, a null
        // second argument and ERROR_LOAD_NO_SDK_INIT; the placement is never touched.
        if (!OptAdSdk.checkInitialize()) {
            if (adLoadListener != null) {
                adLoadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optMixBannerNativeMgr.load(ignoreCache, adLoadListener);
    }

    /**
     * Forwards to showRender with no placeholder color.
     */
    public IRenderView show(ViewGroup containerFrom, String scene, @LayoutRes int layoutId, OptAdRenderShowListener optAdShowListener) {
        return optMixBannerNativeMgr.showRender(containerFrom, scene, layoutId, optAdShowListener);
    }

    /**
     * Both placeHolderColor and layoutId are plain ints in the order scene, color, layout, so
     * swapping them compiles; the annotations are the only guard.
     */
    public IRenderView show(ViewGroup containerFrom, String scene, @ColorInt int placeHolderColor, @LayoutRes int layoutId, OptAdRenderShowListener optAdShowListener) {
        return optMixBannerNativeMgr.show(containerFrom, scene, placeHolderColor, layoutId, optAdShowListener);
    }
}
