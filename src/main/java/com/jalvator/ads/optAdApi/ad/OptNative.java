/*
 * Exposes native ads through IOptAdRender by delegating to one NativeAdPlacement built from the
 * constructor's scene. Besides the shared interface calls, it forwards a per-scene status query
 * and a content URL setter to the placement. Loading is refused with a failure callback until
 * OptAdSdk reports initialization. show inflates into a caller-supplied container through the
 * placement's renderView and returns the IRenderView.
 */
package com.jalvator.ads.optAdApi.ad;

import android.view.ViewGroup;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import sdk.ads.core.placement.nativead.NativeAdPlacement;

public class OptNative implements IOptAdRender {

    public final NativeAdPlacement optNativeMgr;

    public OptNative(String scene) {
        optNativeMgr = new NativeAdPlacement(scene);
    }

    @Override
    public int getAdType() {
        // Fixed type code 3, distinct from the other wrappers.
        return 3;
    }

    @Override
    public void stopAutoLoad() {
        // stopAutoLoad maps to the placement's remove.
        optNativeMgr.remove();
    }

    @Override
    public void destroy() {
        optNativeMgr.destroy();
    }

    public int getAvailableCacheNum(String scene) {
        // Returns whatever int getStatus reports for the given scene, unchanged.
        return optNativeMgr.getStatus(scene);
    }

    @Override
    public boolean isLoadComplete() {
        return optNativeMgr.isLoadComplete();
    }

    @Override
    public OptAdInfo isReady() {
        // Queries the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optNativeMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optNativeMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // Uninitialized SDK: a non-null listener gets STATUS_FAILED, a null second argument and
        // ERROR_LOAD_NO_SDK_INIT, and no load request reaches the placement.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optNativeMgr.load(ignoreCache, loadListener);
    }

    public IRenderView show(ViewGroup containerFrom, String scene, int layoutId, OptAdRenderShowListener optAdShowListener) {
        // Unlike the mixed wrapper, layoutId has no @LayoutRes annotation here, so nothing flags a
        // non-layout int at compile time.
        return optNativeMgr.renderView(containerFrom, scene, layoutId, optAdShowListener);
    }

    public void setContentUrl(String contentUrl) {
        optNativeMgr.setContentUrl(contentUrl);
    }
}
