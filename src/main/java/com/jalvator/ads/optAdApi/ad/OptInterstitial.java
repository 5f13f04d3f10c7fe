/*
 * Exposes interstitial ads through IOptAd by delegating every call to one InterstitialPlacement
 * built from the constructor's scene. Loading is refused with a failure callback until OptAdSdk
 * reports initialization. Two show overloads reach the same placement method and differ only in
 * the isVideoCanClick flag, and both return the placement's IRenderView.
 */
package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ads.placement.interstitial.InterstitialPlacement;

public class OptInterstitial implements IOptAd {

    public final InterstitialPlacement optInterstitialMgr;

    public OptInterstitial(String scene) {
        optInterstitialMgr = new InterstitialPlacement(scene);
    }

    @Override
    public int getAdType() {
        // Fixed type code, distinct from the codes of the other wrappers in this package.
        return 2;
    }

    @Override
    public void stopAutoLoad() {
        optInterstitialMgr.stopAutoLoad();
    }

    @Override
    public void destroy() {
        optInterstitialMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        // The interface's isLoadComplete is answered by the placement's isReady, whereas the
        // interface's isReady(scene) below maps to getAdInfo; the names do not line up across the
        // two layers.
        return optInterstitialMgr.isReady();
    }

    @Override
    public OptAdInfo isReady() {
        // Uses the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optInterstitialMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optInterstitialMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // Uninitialized SDK: the listener, if any, gets STATUS_FAILED with a null second argument
        // and ERROR_LOAD_NO_SDK_INIT, and no load starts.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optInterstitialMgr.load(ignoreCache, loadListener);
    }

    /**
     * Short form that always passes false for isVideoCanClick.
     */
    public IRenderView show(final Activity activity, final String scene, OptAdShowListener showListener) {
        return optInterstitialMgr.show(activity, scene, false, showListener);
    }

    public IRenderView show(final Activity activity, final String scene, boolean isVideoCanClick, OptAdShowListener showListener) {
        return optInterstitialMgr.show(activity, scene, isVideoCanClick, showListener);
    }

}
