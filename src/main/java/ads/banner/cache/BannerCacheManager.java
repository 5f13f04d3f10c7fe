/*
 * Keeps one AdLoader per banner placement id in a process-wide singleton, and picks each loader's
 * class from the strategy mode in the remote placement rule. loadAd fetches the placement config,
 * then reuses or creates the loader and starts it. createLoader maps the mode to a loader type and
 * returns null when there is no usable rule. reloadStrategies swaps loaders whose mode no longer
 * matches their rule, carrying over the listener and the auto-load flag. destroyLoader stops a
 * loader and pauseLoader pauses one, and both drop it from the loaders map.
 */
package ads.banner.cache;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.config.AppContext;
import app.ads.config.AdSdkManager;
import app.ads.config.RemoteConfigManager;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import ad.cache.loader.AdLoader;
import ads.core.sdk.loader.banner.MixLiteLoader;
import ads.core.sdk.loader.banner.MixLoader;
import ads.core.sdk.loader.banner.WaterfallLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: <Banner 管理器><br>
 */
public class BannerCacheManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    public static volatile BannerCacheManager instance;

    // 广告位 对应广告加载器
    public Map<String, AdLoader> loaders = new HashMap<>();

    // 单例
    public static BannerCacheManager getInstance() {
        // This check runs without a lock; the second null check inside the lock stops two threads
        // that both saw null from building two managers.
        if (instance == null) {
            synchronized (BannerCacheManager.class) {
                if (instance == null) {
                    instance = new BannerCacheManager();
                }
            }
        }

        return instance;
    }

    // 策略更新后，广告位策略有变化，需要重新创建Loader
    public void reloadStrategies() {
        // 获取信息
        Context context = AppContext.getInstance().getContext();

        // 更新已创建的Loader的加载策略，若策略变化，则需要更新Loader并立即加载广告
        for (Map.Entry<String, AdLoader> entry : loaders.entrySet()) {
            AdLoader curLoader = entry.getValue();

            // 参数检查
            if (null == curLoader) {
                continue;
            }

            // 策略变化检查
            boolean autoLoad = curLoader.isAutoLoad();
            String placement = entry.getKey();
            OptAdLoadListener adLoadListener = curLoader.getLoadListener();
            AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placement);

            // A rule with settings whose mode differs from the loader's triggers a rebuild. For
            // example, a MixLoader whose rule now says STRATEGY_MODE_MIX_LITE becomes a
            // MixLiteLoader, while a missing rule or missing settings leaves the loader as it is.
            if (rule != null && null != rule.getSetting() && rule.getSetting().getStrategyMode() != curLoader.getStrategyMode()) {
                // 停止自动加载
                curLoader.stopAutoLoad();

                // 重新创建并加载
                AdLoader newLoader = createLoader(placement);
                // When nothing can be built, the stopped old loader remains in the map and the
                // listener receives ERROR_LOAD_NO_CONFIG.
                if (newLoader == null) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadEnd(
                                OptStatus.STATUS_FAILED, 
                                null,
                                new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                    }
                    continue;
                }

                // Overwriting an existing key is not a structural HashMap change, so the loop over
                // entrySet is not interrupted.
                loaders.put(placement, newLoader);

                // 立即加载
                if (autoLoad) {
                    // Always started as immediate. A loader that was not auto-loading is only
                    // installed and waits for the next loadAd.
                    newLoader.load(true, adLoadListener);

                    // 判断是否需要支持后台暂停加载
                    if (AdSdkManager.getInstance().getSdkConfig() != null &&
                            AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground() &&
                            !ForegroundMonitor.getInstance().isForeground()) {
                        // Loading starts and is then paused right away when background auto-load
                        // is disabled and the app is not in the foreground.
                        newLoader.pauseAutoLoad();
                    }
                }
            }
        }

    }

    // Banner 释放，移除并停止Loader
    public void destroyLoader(String placementId) {
        // Removing first means isLoaded reads false afterwards and the next loadAd creates a new
        // loader.
        AdLoader loader = loaders.remove(placementId);
        if (loader != null) {
            loader.stopAutoLoad();
        }
    }

    // 加载Banner广告
    public void loadAd(final String placementId, final boolean immediate, final OptAdLoadListener listener) {
        // 获取信息
        Context context = AppContext.getInstance().getContext();

        // 拉取广告位配置，成功后创建或复用Loader
        RemoteConfigManager.getInstance().fetchConfig(context, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            // A config failure ends the load with ERROR_LOAD_NO_CONFIG and leaves the loaders map
            // unchanged. Success means the rule that createLoader reads can be looked up.
            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }

            @Override
            public void onReady() {
                // 获取Loader
                AdLoader loader = loaders.get(placementId);
                // An existing loader is reused, so only the first loadAd for a placement creates
                // one.
                if (loader == null) {
                    // 创建Loader
                    loader = createLoader(placementId);
                    if (loader == null) {
                        if (listener != null) {
                            listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }

                    // 添加广告加载器
                    loaders.put(placementId, loader);
                }

                // 开始广告加载
                loader.load(immediate, listener);

                // 判断是否需要支持后台暂停加载
                if (immediate && AdSdkManager.getInstance().getSdkConfig() != null &&
                        AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground() &&
                        !ForegroundMonitor.getInstance().isForeground()) {
                    // Paused only for immediate loads made while the app is in the background and
                    // the SDK config disables background auto-load.
                    loader.pauseAutoLoad();
                }
            }
        });
    }

    /**
     * Returns null when the rule or its settings are missing, which loadAd and reloadStrategies
     * report as ERROR_LOAD_NO_CONFIG. An unrecognized mode gets MixLoader.
     */
    public final AdLoader createLoader(String placementId){
        // 获取信息
        Context context = AppContext.getInstance().getContext();

        // 获取广告位配置
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);

        // 创建Loader
        if (rule != null && rule.getSetting() != null) {
            if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                return new MixLoader(placementId);
            } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
                return new WaterfallLoader(placementId);
            } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                return new MixLiteLoader(placementId);
            } else {
                // 默认混合策略
                return new MixLoader(placementId);
            }
        }

        return null;
    }


    // 广告是否已经加载
    public boolean isLoaded(String placementId) {
        // Reflects the loader's completion state; an id with no loader counts as not loaded.
        AdLoader loader = loaders.get(placementId);
        if (loader == null) {
            return false;
        }

        return loader.isLoadComplete();
    }

    /**
     * Returns the live map, so edits through it change this manager's state directly.
     */
    public Map<String, AdLoader> getLoaders() {
        return loaders;
    }

    /**
     * Unlike destroyLoader this pauses rather than stops, but it still removes the entry. isLoaded
     * then reads false, the next loadAd builds a new loader, and the paused loader can no longer
     * be reached through this manager.
     */
    public void pauseLoader(String placementId) {
        AdLoader loader = loaders.remove(placementId);
        if (loader != null) {
            loader.pauseAutoLoad();
        }
    }

}
