/*
 * Wraps one app-open placement id for callers. Loading, loaded checks and loader release go
 * through AppOpenCacheManager, while show and getAdInfo read the ready ad from AppOpenCache. show
 * takes the cached ad, refuses platform ids 4 and 6 while the app is in the background, shows the
 * ad and removes it from the cache. It keeps the ad in currentAd until destroy releases it. Every
 * event report here passes the fixed type code 5.
 */
package ads.appopen.cache;

import android.app.Activity;

import com.jalvator.ads.optActualAd.ad.ActualAdAppOpen;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import ad.wrapper.AppOpenAd;
import ad.wrapper.BaseAd;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import adsdk.mediation.core.base.event.EventReporter;

/**
 * Description: <广告位信息><br>
 */
public class AppOpenPlacement {

    public String placementId;     // 广告ID
    public AppOpenAd currentAd;

    // 构造，直接关联配置参数
    public AppOpenPlacement(String placement) {
        this.placementId = placement;
    }

    // 加载AppOpen广告
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // 获取缓存管理器，触发加载
        AppOpenCacheManager.getInstance().loadAd(placementId, autoLoad, listener);
    }

    // 上报广告位场景事件
    public void reportEvent(String scene) {
        EventReporter.reportPlacementEvent(placementId, scene, 5);
    }

    // 释放加载器Loader
    public void release() {
        // 释放Loader
        AppOpenCacheManager.getInstance().destroyLoader(placementId);
    }

    // 从缓存中获取广告对象并展示
    public void show(Activity activity, String scene, OptAdShowListener adShowListener) {
        // 获取广告对象
        currentAd = AppOpenCache.getInstance().getAd(placementId);
        // With no cached ad the listener receives ERROR_SHOW_ERROR_NO_AD; with a null listener the
        // failure goes unreported.
        if (currentAd != null) {
            if (currentAd.getAdInfo() != null) {
                // The background rule is checked only when the ad carries AdInfo, so an ad without
                // it is shown whatever the foreground state. A refused ad returns before removeAd
                // and so stays in the cache for a later call.
                int platformId = currentAd.getAdInfo().getPlatformId();
                // 平台4、6在后台时不允许展示
                if ((platformId == 4 || platformId == 6) && !ForegroundMonitor.getInstance().isForeground()) {
                    if (adShowListener != null) {
                        adShowListener.onAdShowFailed(null, new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_BACKGROUND_SHOW.getMsg()));
                    }
                    return;
                }
            }

            // The ad is removed from the cache after showing so it is not shown twice. currentAd
            // keeps it so destroy can release it.
            currentAd.show(activity, scene, adShowListener);

            // 清除广告对象
            AppOpenCache.getInstance().removeAd(currentAd);

        } else {
            // 没有广告，通知开发者广告不存在
            if (adShowListener != null) {
                adShowListener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
            }
        }
    }
    // 广告是否已经加载
    public boolean isLoaded() {
        // Asks the loader state in AppOpenCacheManager, not AppOpenCache, which is where show
        // looks for the ad.
        return AppOpenCacheManager.getInstance().isLoaded(placementId);
    }

    // 获取广告信息
    public OptAdInfo getAdInfo(String scene) {
        // 直接上报事件
        EventReporter.reportAdInfoRequest(placementId, 5, scene);

        // 获取对象
        BaseAd appOpenAd = AppOpenCache.getInstance().getAd(placementId);

        // The request event is reported before the lookup and the result event after it. The
        // result is true only when both the wrapper and its inner ad exist, and unlike show this
        // path never calls removeAd.
        if (appOpenAd != null && appOpenAd.getAd() != null) {
            EventReporter.reportAdInfoResult(placementId, 5, scene, true);
            // The inner ad is cast to ActualAdAppOpen to reach its AdInfo.
            return ((ActualAdAppOpen) appOpenAd.getAd()).getAdInfo();
        } else {
            EventReporter.reportAdInfoResult(placementId, 5, scene, false);
            return null;
        }
    }

    // 销毁当前广告对象
    public void destroy() {
        // Only the ad taken by the last show is destroyed, and the loader keeps running; release
        // is what removes it. Clearing currentAd makes a second destroy do nothing.
        if (currentAd != null && currentAd.getAd()!=null){
            currentAd.getAd().destroy();
        }
        currentAd = null;
    }
}
