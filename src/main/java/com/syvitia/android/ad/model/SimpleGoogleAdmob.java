/*
 * Adapter over IGoogleAdmob in which every callback does nothing, so a listener can subclass it
 * and override only the events it cares about.
 */
package com.syvitia.android.ad.model;

import com.syvitia.android.ad.view.AdSelfRewarded;

/**
 * IGoogleAdmob with empty callbacks, so a listener overrides only the ones it needs.
 */
public class SimpleGoogleAdmob implements IGoogleAdmob {

    /**
     * Any callback a subclass does not override is dropped silently, so a listener that needs
     * load, show, click, reward or close events must override that method.
     */
    @Override
    public void onAdmobPreLoaded(int adType, String unitCode, int adMode) {
    }

    @Override
    public void initAdFail(int adType, int positionId, int errorCode) {
    }

    @Override
    public void loadAdSuccess(int adType, int positionId) {
    }

    @Override
    public void loadAdFail(int adType, int positionId, int errorCode) {
    }

    /**
     * Gets the self-served rewarded view and whether the full reward was earned; it is ignored
     * unless overridden.
     */
    @Override
    public void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isFullReward) {
    }

    @Override
    public void onNativeAdOpen(int positionId) {
    }

    @Override
    public void onClickedAd(int adType, int positionId) {
    }

    @Override
    public void onShowAd(int adType, int positionId) {
    }

    @Override
    public void onUserEarnedReward(int adType, int positionId, int rewardCount) {
    }

    @Override
    public void close(int adType, int positionId) {
    }
}
