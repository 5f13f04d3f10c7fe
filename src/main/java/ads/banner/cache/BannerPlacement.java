/*
 * Wraps one banner placement id and its banner size for callers. Loading, loaded checks and loader
 * release go through BannerCacheManager, while show and getAdInfo read the ready ad from
 * BannerCache. show renders the cached ad into a container, removes it from the cache and keeps it
 * in currentAd; with no ad it reports a failure and registers the listener with BannerCache. Event
 * reports use type code 1 for TYPE_BANNER_320_50 and 8 for every other size. destroy pauses and
 * drops the loader, then destroys the last shown ad.
 */
package ads.banner.cache;

import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptBannerType;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ad.wrapper.BannerAd;
import ad.wrapper.BaseAd;
import adsdk.mediation.core.base.event.EventReporter;
import app.config.UiColors;

/**
 * Description: <广告位信息><br>
 */
public class BannerPlacement {

    public String placementId;     // 广告ID
    /**
     * Used here only in comparisons against TYPE_BANNER_320_50, to pick the event type code.
     */
    public OptBannerType bannerType;       // Banner大小
    public BannerAd currentAd;


    // 构造，直接关联配置参数
    public BannerPlacement(String placement, OptBannerType type) {
        this.placementId = placement;
        this.bannerType = type;
    }

    // 加载Banner广告
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // 获取缓存管理器，触发加载
        BannerCacheManager.getInstance().loadAd(placementId, autoLoad, listener);
    }

    // 上报广告位场景事件
    public void reportEvent(String scene) {
        // For example, TYPE_BANNER_320_50 reports code 1, and any other value, including null,
        // reports 8.
        if (bannerType == OptBannerType.TYPE_BANNER_320_50) {
            EventReporter.reportPlacementEvent(placementId, scene, 1);
        }else{
            EventReporter.reportPlacementEvent(placementId, scene, 8);
        }
    }

    // 释放加载器Loader
    public void release() {
        // 释放Loader
        BannerCacheManager.getInstance().destroyLoader(placementId);
    }

    // 从缓存中获取广告对象并展示
    public IRenderView show(ViewGroup container, String scene, OptAdRenderShowListener adShowListener) {
        // This overload uses UiColors.defaultBackgroundColor as the background.
        int color = UiColors.defaultBackgroundColor;
        // Delegates so that both overloads share a single show path.
        return show(container, color, scene, adShowListener);
    }

    public IRenderView show(ViewGroup container, @ColorInt int backgroundColor, String scene, OptAdRenderShowListener adShowListener) {
        // Stays null when no ad is cached, so callers must handle a null view.
        IRenderView renderView = null;

        // 获取广告对象
        currentAd = BannerCache.getInstance().getAd(placementId);
        if (currentAd != null) {
            // 触发展示
            renderView = currentAd.showBanner(container, backgroundColor, scene, adShowListener);

            // 清除广告对象
            BannerCache.getInstance().removeAd(currentAd);

        } else {
            // 没有广告，通知开发者广告不存在
            if (adShowListener != null) {
                adShowListener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));

                // After the failure callback, the same listener is registered with BannerCache for
                // this placement; this happens only when the listener is non-null.
                BannerCache.getInstance().addShowListener(placementId, adShowListener);
            }
        }

        return renderView;
    }

    // 广告是否已经加载
    public boolean isLoaded() {
        // Reads the loader state in BannerCacheManager, not BannerCache, which is where show takes
        // the ad from.
        return BannerCacheManager.getInstance().isLoaded(placementId);
    }

    // 获取广告信息
    public OptAdInfo getAdInfo(String scene) {
        // 此时是同步方法，直接无条件上报事件
        if (bannerType == OptBannerType.TYPE_BANNER_320_50) {
            EventReporter.reportAdInfoRequest(placementId, 1, scene);
        }else {
            EventReporter.reportAdInfoRequest(placementId, 8, scene);
        }

        // 获取对象
        BaseAd bannerAd = BannerCache.getInstance().getAd(placementId);

        // 获取对象，若对象不为空，则表示可以获取
        if (bannerAd != null && bannerAd.getAd() != null) {
            if (bannerType == OptBannerType.TYPE_BANNER_320_50) {
                EventReporter.reportAdInfoResult(placementId, 1, scene, true);
            }else {
                EventReporter.reportAdInfoResult(placementId, 8, scene, true);
            }
            // The inner ad is cast to ActualAdBanner to reach its AdInfo. Unlike show, this path
            // leaves the ad in BannerCache.
            return ((ActualAdBanner) bannerAd.getAd()).getAdInfo();
        } else {
            if (bannerType == OptBannerType.TYPE_BANNER_320_50) {
                EventReporter.reportAdInfoResult(placementId, 1, scene, false);
            }else {
                EventReporter.reportAdInfoResult(placementId, 8, scene, false);
            }

            return null;
        }
    }
    // 暂停加载器并销毁当前广告对象
    public void destroy() {
        // pauseLoader also removes the loader from BannerCacheManager, so a later load for this
        // placement creates a new loader.
        BannerCacheManager.getInstance().pauseLoader(placementId);
        
        // Only the ad taken by the last show is destroyed, and clearing currentAd makes a second
        // destroy leave it alone.
        if (currentAd != null && currentAd.getAd()!=null){
            currentAd.getAd().destroy();
        }
        currentAd = null;
    }
}
