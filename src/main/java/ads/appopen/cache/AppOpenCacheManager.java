/*
 * Keeps one AdLoader per app-open placement id in a process-wide singleton, and picks each
 * loader's class from the strategy mode in the remote placement rule. loadAd fetches the placement
 * config first, and only then reuses or creates the loader and starts it. createLoader is the one
 * place that maps a strategy mode to a loader type. reloadStrategies is meant to run after rules
 * change: it swaps any loader whose mode no longer matches its rule, carrying over the old
 * loader's listener and auto-load flag. The loaders map is the shared state that isLoaded reads
 * and destroyLoader removes entries from.
 */
package ads.appopen.cache;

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
import ads.core.sdk.loader.appopen.MixLiteLoader;
import ads.core.sdk.loader.appopen.MixLoader;
import ads.core.sdk.loader.appopen.WaterfallLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: <AppOpen 管理器><br>
 */
public class AppOpenCacheManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    public static volatile AppOpenCacheManager instance;

    // 广告位 对应广告加载器
    public Map<String, AdLoader> loaders = new HashMap<>();

    // 单例
    public static AppOpenCacheManager getInstance() {
        // This check runs without a lock; the second null check inside the lock stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AppOpenCacheManager.class) {
                if (instance == null) {
                    instance = new AppOpenCacheManager();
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

            // A loader is rebuilt only when a rule with settings exists and its mode differs from
            // the loader's. For example, a MixLoader whose rule now says STRATEGY_MODE_WATERFALL
            // is stopped and replaced by a WaterfallLoader, while a missing rule leaves the
            // current loader untouched.
            if (rule != null && null != rule.getSetting() && rule.getSetting().getStrategyMode() != curLoader.getStrategyMode()) {
                // 停止自动加载
                curLoader.stopAutoLoad();

                // 重新创建并加载
                AdLoader newLoader = createLoader(placement);
                // If no loader can be built, the old loader, already stopped, stays in the map and
                // the listener receives ERROR_LOAD_NO_CONFIG.
                if (newLoader == null) {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadEnd(
                                OptStatus.STATUS_FAILED,
                                null,
                                new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                    }
                    continue;
                }

                // Replacing the value of a key already in the HashMap is not a structural change,
                // so the entrySet iteration goes on without a ConcurrentModificationException.
                loaders.put(placement, newLoader);

                // 立即加载
                if (autoLoad) {
                    // The new loader is started with immediate set to true, however the placement
                    // was first loaded. A loader that was not auto-loading is installed but waits
                    // for the next loadAd.
                    newLoader.load(true, adLoadListener);

                    // 判断是否需要支持后台暂停加载
                    if (AdSdkManager.getInstance().getSdkConfig() != null &&
                            AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground() &&
                            !ForegroundMonitor.getInstance().isForeground()) {
                        // The load is started first and then paused, when the SDK config disables
                        // background auto-load and the app is not in the foreground.
                        newLoader.pauseAutoLoad();
                    }
                }
            }
        }

    }

    // 检查广告位是否已经加载完成
    public boolean isLoaded(String placementId) {
        // Returns the loader's own completion state, so a placement with no loader (never loaded,
        // or destroyed) reads as not loaded.
        AdLoader loader = loaders.get(placementId);
        if (loader == null) {
            return false;
        }

        return loader.isLoadComplete();
    }

    /**
     * The config is fetched before any loader exists because createLoader reads the placement
     * rule. A config failure reports ERROR_LOAD_NO_CONFIG to the listener and leaves the map
     * unchanged.
     */
    public void loadAd(final String placementId, final boolean immediate, final OptAdLoadListener listener) {
        // 获取信息
        Context context = AppContext.getInstance().getContext();

        // 拉取广告位配置，成功后创建或复用Loader
        RemoteConfigManager.getInstance().fetchConfig(context, placementId, new RemoteConfigManager.ConfigLoadCallback() {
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
                // An existing loader is reused, so repeated loadAd calls for one placement share
                // one loader and only the first call creates it.
                if (loader == null) {
                    loader = createLoader(placementId);
                    if (loader == null) {
                        if (listener != null) {
                            listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }

                    loaders.put(placementId, loader);
                }

                // 开始广告加载
                loader.load(immediate, listener);

                // 判断是否需要支持后台暂停加载
                if (immediate && AdSdkManager.getInstance().getSdkConfig() != null &&
                        AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground() &&
                        !ForegroundMonitor.getInstance().isForeground()) {
                    // The pause applies only to immediate loads, and only when the SDK config
                    // disables background auto-load and the foreground monitor reports the app in
                    // the background.
                    loader.pauseAutoLoad();
                }
            }
        });
    }


    /**
     * Returns null when the rule or its settings are absent, and both callers turn that into
     * ERROR_LOAD_NO_CONFIG. Any unrecognized strategy mode falls back to MixLoader.
     */
    public final AdLoader createLoader(String placementId){
        // 获取信息
        Context context = AppContext.getInstance().getContext();

        // 获取广告位配置
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);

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

    // 广告位关闭，回收
    public void destroyLoader(String placementId) {
        // The entry is removed before the loader is stopped, so a later loadAd for this id builds
        // a fresh loader.
        AdLoader loader = loaders.remove(placementId);
        if (loader != null) {
            loader.stopAutoLoad();
        }
    }

    /**
     * Returns the live map, not a copy, so any change made through it changes this manager's
     * state.
     */
    public Map<String, AdLoader> getLoaders() {
        return loaders;
    }

}
