/*
 * Exposes rewarded interstitial ads through IOptAd by delegating every call to one AdSlot built
 * from the constructor's scene. The wrapper adds only its fixed type code and an initialization
 * guard in loadAd that reports failure through the listener instead of loading. show hands an
 * Activity and entrance id to the slot and returns nothing.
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

import ad.loader.AdSlot;

public class OptRewardInterstitial implements IOptAd {

    public final AdSlot optRewardInterstitialMgr;

    public OptRewardInterstitial(String scene) {
        optRewardInterstitialMgr = new AdSlot(scene);
    }

    @Override
    public int getAdType() {
        // Fixed type code 6, distinct from the other wrappers.
        return 6;
    }

    @Override
    public void stopAutoLoad() {
        // stopAutoLoad maps to the slot's release.
        optRewardInterstitialMgr.release();
    }

    @Override
    public void destroy() {
        optRewardInterstitialMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        // Answered by the slot's isLoaded.
        return optRewardInterstitialMgr.isLoaded();
    }

    @Override
    public OptAdInfo isReady() {
        // Queries the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optRewardInterstitialMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optRewardInterstitialMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // Uninitialized SDK: a non-null listener receives STATUS_FAILED, a null second argument
        // and ERROR_LOAD_NO_SDK_INIT, and no load starts.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optRewardInterstitialMgr.load(ignoreCache, loadListener);
    }

    public void show(final Activity activity, final String entranceId, OptAdShowListener showListener) {
        // Passes entranceId through unchanged as the slot's scene argument.
        optRewardInterstitialMgr.show(activity, entranceId, showListener);
    }

}
