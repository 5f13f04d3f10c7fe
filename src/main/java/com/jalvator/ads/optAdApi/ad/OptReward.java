/*
 * Exposes rewarded ads through IOptAd by delegating to one RewardedAdPlacement built from the
 * constructor's scene. Loading is refused with a failure callback until OptAdSdk reports
 * initialization. show passes an Activity and an entrance id to the placement and returns nothing.
 * Readiness per entrance or scene comes from getAdInfo.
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

import ad.rewarded.RewardedAdPlacement;

public class OptReward implements IOptAd {

    /**
     * Public and not final, unlike the sibling wrappers' placement fields, so it can be reassigned
     * after construction.
     */
    public RewardedAdPlacement optRewardMgr;

    public OptReward(String scene) {
        optRewardMgr = new RewardedAdPlacement(scene);
    }

    @Override
    public int getAdType() {
        return 4;
    }

    @Override
    public void stopAutoLoad() {
        // stopAutoLoad maps to the placement's remove.
        optRewardMgr.remove();
    }

    @Override
    public void destroy() {
        optRewardMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        return optRewardMgr.isLoadComplete();
    }

    @Override
    public OptAdInfo isReady() {
        // Queries the scene "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optRewardMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optRewardMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // On the uninitialized path the listener, if non-null, gets STATUS_FAILED, a null second
        // argument and ERROR_LOAD_NO_SDK_INIT, and the placement is not called.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optRewardMgr.load(ignoreCache, loadListener);
    }

    /**
     * entranceId fills the same position that the scene takes in the other wrappers' show methods.
     */
    public void show(final Activity activity, final String entranceId, OptAdShowListener showListener) {
        optRewardMgr.show(activity, entranceId, showListener);
    }

}
