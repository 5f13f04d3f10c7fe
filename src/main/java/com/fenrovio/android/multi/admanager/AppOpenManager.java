/*
 * Keeps one app-open ad loaded and shows it each time the whole process returns to the foreground.
 * Registering with ProcessLifecycleOwner makes onStart run on every process start, passing the
 * tracked current activity to showAdIfAvailable. Both fetching and showing wait for controller
 * data, then call the shared app-open loader by unit id. A new listener per load stores the loaded
 * ad, marks when it is shown, and on close clears both and fetches again.
 */
package com.fenrovio.android.multi.admanager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenrovio.android.multi.ad.data.AdDataInfo;
import com.fenrovio.android.multi.ad.view.show.AppOpenAd;
import com.fenrovio.android.multi.ad.view.show.BaseShowAd;
import com.fenrovio.android.multi.admanager.config.AdConfigManager;
import com.fenrovio.android.multi.admanager.listener.AdManagerListener;
import com.fenrovio.android.multi.admanager.log.AdLog;

import sdk.core.ad.api.base.event.AdEvent;

public class AppOpenManager implements LifecycleObserver {

    private AppOpenAd appOpenAd = null;
    /**
     * Set by the listener on shown and cleared on close; while true, showAdIfAvailable does not
     * show another ad.
     */
    private boolean isShowingAd = false;

    public AppOpenManager() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdManagerListener getAdManagerListener() {
        return new AdManagerListener() {
            @Override
            public void onAdClicked(int i, AdDataInfo adDataInfo, BaseShowAd eAd) {
            }

            @Override
            public void onAdShown(int i, AdDataInfo adDataInfo, BaseShowAd eAd) {
                isShowingAd = true;
            }

            @Override
            public void onAdStateChanged(int i, AdDataInfo adDataInfo, BaseShowAd eAd, int i1) {

            }
            @Override
            public void onAdEvent(AdEvent eEvent, AdDataInfo adDataInfo, BaseShowAd eAd) {

            }

            @Override
            public void onAdShowFailed(int i, AdDataInfo adDataInfo, BaseShowAd eAd, int i1, int i2, String s) {

            }
            @Override
            public void onAdClosed(int i, AdDataInfo adDataInfo, BaseShowAd eAd) {
                AdLog.a("AppOpenManager AppOpenAd close");
                // The stored ad must be cleared first: fetchAd returns early while isAdAvailable
                // is true, so the reload below would be skipped.
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }
            @Override
            public void onAdRequested(AdDataInfo adDataInfo, BaseShowAd eAd) {
            }

            @Override
            public void onAdImpression(AdDataInfo adDataInfo, BaseShowAd eAd) {
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                AdLog.a("AppOpenManager AppOpenAd loadAdFail");
            }

            @Override
            public void onAdLoaded(int i, String s, AdDataInfo adDataInfo, BaseShowAd eAd) {
                AdLog.a("AppOpenManager AppOpenAd loadAdSuccess 11");
                // Only an AppOpenAd is stored; any other BaseShowAd reported as loaded leaves the
                // stored ad as it was.
                if (eAd instanceof AppOpenAd) {
                   AdLog.a("AppOpenManager AppOpenAd loadAdSuccess 22");
                    appOpenAd = (AppOpenAd) eAd;
                }
            }
        };
    }

    public void fetchAd() {
        AdLog.a("AppOpenManager fetchAd");
        // Nothing loads while app-open ads are disabled in config, or while a loaded ad has not
        // expired.
        if (!AdConfigManager.getInstance().isAppOpenEnabled()) return;
        if (isAdAvailable()) {
            return;
        }
        // Loading waits for controller data; a null or empty unit id skips the load without any
        // log of failure.
        AdConfigManager.getInstance().requestControllerData("-999", (adUnitList) -> {
            String id = AdConfigManager.getInstance().getAppOpenAdUnitId();
            AdLog.a("AppOpenManager initAppOpenAd : "+id);
            if (!TextUtils.isEmpty(id)){
                MultiAdManager.getInstance().getAppOpenLoader().loadAd(id, getAdManagerListener());
            }
        });
    }

    public boolean isAdAvailable() {
        return (appOpenAd != null && !appOpenAd.isExpired());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLog.a( "AppOpenManager onStart");
        if (ActivityLifecycleTracker.getInstance().getCurrentActivity() != null) {
            // With no tracked current activity, nothing is shown and no fetch is made.
            showAdIfAvailable(ActivityLifecycleTracker.getInstance().getCurrentActivity(), AdConfigManager.getInstance().getAppOpenSceneId());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        AdLog.a("AppOpenManager onPause");
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(Activity activity, String placementId) {
        AdLog.a("AppOpenManager showAdIfAvailable");
        // A showing ad, or a missing or expired one, leads to fetchAd instead; fetchAd returns
        // early while a valid ad is still held.
        if (isShowingAd || !isAdAvailable()) {

            fetchAd();
            return;
        }
        AdConfigManager.getInstance().requestControllerData("-999", (adUnitList) -> {
            String id = AdConfigManager.getInstance().getAppOpenAdUnitId();

            if (!TextUtils.isEmpty(id)){
                AdLog.a("AppOpenManager showAppOpenAd");
                // The ad is shown through the loader by unit id and scene placement id, not
                // through the stored appOpenAd object.
                MultiAdManager.getInstance().getAppOpenLoader().showAd(id,activity,placementId);
            }
        });
    }
}
