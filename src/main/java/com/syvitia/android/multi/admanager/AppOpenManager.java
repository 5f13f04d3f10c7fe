/*
 * Keeps at most one app open ad ready and shows it when the app process comes back to the
 * foreground. The constructor registers with the process lifecycle, so onStart runs on each
 * return; it calls showAdIfAvailable, which either asks for the show config or falls back to
 * fetchAd. fetchAd and showAdIfAvailable both go through AdConfigManager.loadConfig, each with its
 * own callback class, while initAppOpenAd and showAppOpenAd talk to the shared ad loader. The
 * callback built in createCallback is the only writer of openAd and adShowing: a load success
 * stores the ad, a show marks it on screen, and a close clears both and starts the next fetch.
 */
package com.syvitia.android.multi.admanager;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syvitia.android.multi.ad.data.AdDataInfo;
import com.syvitia.android.multi.ad.data.ControllerData;
import com.syvitia.android.multi.ad.model.AdPaid;
import com.syvitia.android.multi.ad.view.show.AdShowable;
import com.syvitia.android.multi.ad.view.show.OpenAd;
import com.syvitia.android.multi.admanager.config.AdConfigManager;
import com.syvitia.android.multi.admanager.listener.AdLoadCallback;
import com.syvitia.android.multi.admanager.log.AdLog;
import com.syvitia.android.multi.admanager.log.AdLogHelper;

public class AppOpenManager implements LifecycleObserver {

    private final Application application;
    /**
     * Null means nothing is cached; a non-null ad may still be expired, which isAdAvailable
     * checks.
     */
    private OpenAd openAd = null;
    /**
     * True from the ad's show callback until its close callback; while it is true,
     * showAdIfAvailable will not start another show.
     */
    private boolean adShowing = false;

    public AppOpenManager(Application myApplication) {
        application = myApplication;
        // Registering with the process lifecycle rather than an activity makes onStart fire when
        // the app as a whole comes to the foreground, not on every activity change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdLoadCallback createCallback() {
        return new AdLoadCallback() {
            @Override
            public void onLoadSuccess(int requestId, String mediaUnitId, AdDataInfo adDataInfo, AdShowable adShowable) {
                AdLog.log("AppOpenManager AppOpenAd loadAdSuccess 11");
                // Results of any other type are logged and dropped, and openAd is left unchanged.
                if (adShowable instanceof OpenAd) {
                    AdLog.log("AppOpenManager AppOpenAd loadAdSuccess 22");
                    openAd = (OpenAd) adShowable;
                }
            }

            @Override
            public void onLoadFail(int requestId, String error) {
                AdLog.log("AppOpenManager AppOpenAd loadAdFail");
            }

            @Override
            public void onAdPaidAmount(int requestId, AdDataInfo adDataInfo, AdShowable ad, int paidAmount) {

            }

            @Override
            public void onAdShow(int requestId, AdDataInfo adDataInfo, AdShowable ad) {
                adShowing = true;
            }

            @Override
            public void onAdClick(int requestId, AdDataInfo adDataInfo, AdShowable ad) {
            }

            @Override
            public void onAdClose(int requestId, AdDataInfo adDataInfo, AdShowable ad) {
                AdLog.log("AppOpenManager AppOpenAd close");
                // The cache is cleared before fetchAd because, with the old unexpired ad still
                // set, isAdAvailable would be true and fetchAd would return without loading a new
                // one.
                openAd = null;
                adShowing = false;
                fetchAd();
            }

            @Override
            public void onAdImpression(AdDataInfo adDataInfo, AdShowable ad) {
            }

            @Override
            public void onAdOpened(AdDataInfo adDataInfo, AdShowable ad) {
            }

            @Override
            public void onAdPaid(AdPaid adPaid, AdDataInfo adDataInfo, AdShowable ad) {
            }
        };
    }

    /**
     * Returns true if an app open ad is loaded and can still be shown.
     */
    public boolean isAdAvailable() {
        return openAd != null && !openAd.isExpired();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        AdLog.log("AppOpenManager onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLog.log("AppOpenManager onStart");
        // When no activity is tracked, nothing is shown and no fetch is started.
        if (AdSdkHolder.getInstance().getCurrentActivity() != null) {
            showAdIfAvailable(AdSdkHolder.getInstance().getCurrentActivity(), AdConfigManager.getInstance().getPositionId());
        }
    }

    /**
     * Request an Ad.
     */
    public void fetchAd() {
        AdLog.log("AppOpenManager fetchAd");
        // Each guard ends the call before the config request: first the feature switch, then an
        // unexpired cached ad, then a null application.
        if (!AdConfigManager.getInstance().isAppOpenEnabled()) { // 检查开关
            return;
        }
        if (isAdAvailable()) { // 检查已加载广告缓存
            return;
        }
        if (application == null) { // application为null，无法调用ad内部方法
            return;
        }

        AdLogHelper.log("#启动管理#，准备开始调用加载配置");
        // The rest of the load is driven by FetchAdCallback, which receives this manager.
        AdConfigManager.getInstance().loadConfig(application, "-999", new FetchAdCallback(this));
        AdLogHelper.log("#启动管理#，结束调用加载配置");
    }

    /**
     * A load starts only when a non-empty app open ad id is configured, and each call builds a
     * fresh callback, so the result reaches openAd through createCallback.
     */
    public void initAppOpenAd(ControllerData controllerData) {
        String adID = AdConfigManager.getInstance().getAppOpenAdId();
        AdLog.log("AppOpenManager initAppOpenAd : " + adID);
        if (!TextUtils.isEmpty(adID)) {
            AdLoaderHolder.getInstance().getAdLoader().loadAd(application, adID, createCallback());
        }
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(final Activity activity, String positionId) {
        AdLog.log("AppOpenManager showAdIfAvailable");
        // Example: while an ad is on screen (adShowing true, openAd cached and unexpired), control
        // goes to the else branch, where fetchAd's availability check returns at once, so nothing
        // new is loaded.
        if (!adShowing && isAdAvailable()) {
            // 展示配置
            AdConfigManager.getInstance().loadConfig(application, "-999", new OpenAdShowCallback(activity, positionId));
        } else {
            fetchAd();
        }
    }

    /**
     * Unlike showAdIfAvailable, this does not consult openAd or adShowing; it asks the shared
     * loader to show for the configured ad id, and does nothing when that id is empty.
     */
    static void showAppOpenAd(Activity activity, String positionId, ControllerData controllerData) {
        String adID = AdConfigManager.getInstance().getAppOpenAdId();
        if (!TextUtils.isEmpty(adID)) {
            AdLog.log("AppOpenManager showAppOpenAd");
            AdLoaderHolder.getInstance().getAdLoader().showAd(adID, activity, positionId);
        }
    }
}
