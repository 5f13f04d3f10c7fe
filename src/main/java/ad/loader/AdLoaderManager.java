/*
 * Holds one AdLoader per placement id in a process-wide singleton. loadAd first waits for the
 * placement's remote config, then reuses or lazily creates the loader. The loader class is chosen
 * from the rule's strategy mode. refreshLoaders swaps any loader whose strategy mode changed in
 * newer config, carrying over the auto-load flag and listener. Loading and refreshing both pause
 * auto-load at once when the SDK config forbids background loading and the app is in the
 * background.
 */
package ad.loader;

import android.content.Context;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.config.AppContext;
import sdk.ads.core.lifecycle.ForegroundMonitor;
import ad.cache.loader.AdLoader;
import lib.ads.core.load.strategy.MixLiteLoader;
import lib.ads.core.load.strategy.MixLoader;
import lib.ads.core.load.strategy.WaterfallLoader;
import app.ads.config.AdSdkManager;
import app.ads.config.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告加载管理器
 * 广告对象管理调度器。集中管理多个广告位广告的加载
 *
 */
public class AdLoaderManager {

    /**
     * Keyed by placement id. An entry is removed by destroyLoader or removeAndStop, after which
     * the next loadAd builds a fresh loader.
     */
    public Map<String, AdLoader> loaders = new HashMap<>();

    public static volatile AdLoaderManager instance;

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully built instance.
     */
    public static AdLoaderManager getInstance() {
        if (instance == null) {
            synchronized (AdLoaderManager.class) {
                if (instance == null) {
                    instance = new AdLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * 配置更新后，策略模式发生变化的广告位重新创建加载器，并保持原来的自动加载状态
     */
    public void refreshLoaders() {
        Context context = AppContext.getInstance().getContext();
        // Replacing the value of an existing key during this loop does not change the HashMap's
        // structure, so the iteration can continue.
        for (Map.Entry<String, AdLoader> entry : loaders.entrySet()) {
            AdLoader loader = entry.getValue();
            if (loader == null) {
                continue;
            }
            // The auto-load flag and the listener are read before the old loader is stopped, so
            // the new loader can inherit them.
            boolean isNeedAutoLoad = loader.isAutoLoad();
            String placementId = entry.getKey();
            OptAdLoadListener originLoadListener = loader.getLoadListener();

            // 获取最新的广告配置
            AdPlacementData.AdPlacementRule newRule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
            if (newRule != null && newRule.getSetting() != null) {
                // 只关注广告位的策略变更，策略变更时替换整个加载器
                if (newRule.getSetting().getStrategyMode() != loader.getStrategyMode()) {
                    // 停止旧的加载器
                    loader.stopAutoLoad();

                    // 替换并创建新的加载器
                    AdLoader newLoader = createLoader(placementId);
                    // When no loader can be built, the stopped old loader stays in the map, and
                    // its listener gets a no-config failure.
                    if (newLoader == null) {
                        if (originLoadListener != null) {
                            originLoadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                                    new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                            OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                    } else {
                        loaders.put(placementId, newLoader);
                        if (isNeedAutoLoad) { // 保持原来的自动加载状态
                            // A new loader is started only if the old one was auto-loading;
                            // otherwise it waits for the next loadAd call.
                            newLoader.load(true, originLoadListener);
                            if (AdSdkManager.getInstance().getSdkConfig() != null
                                    && AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()) {
                                if (!ForegroundMonitor.getInstance().isAppForeground()) {
                                    newLoader.pauseAutoLoad();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从加载器管理器中移除当前广告位，并暂停其加载器的自动加载
     *
     * @param placementId 广告位id
     */
    public void destroyLoader(String placementId) {
        // Pauses rather than stops, unlike removeAndStop. Both drop the map entry.
        AdLoader loader = loaders.remove(placementId);
        if (loader != null) {
            loader.pauseAutoLoad();
        }
    }

    /**
     * 移除对应广告位并停止其自动加载
     *
     * @param placementId 广告位id
     */
    public void removeAndStop(String placementId) {
        AdLoader loader = loaders.remove(placementId);
        if (loader != null) {
            loader.stopAutoLoad();
        }
    }

    /**
     * 开始加载目标placementId的广告
     *
     * @param placementId    广告位id
     * @param enableAutoLoad 是否自动加载
     * @param loadListener   加载回调
     */
    public void loadAd(String placementId, boolean enableAutoLoad, OptAdLoadListener loadListener) {
        Context context = AppContext.getInstance().getContext();
        // Loader creation waits for the config callback, because createLoader reads the placement
        // rule that this fetch provides.
        RemoteConfigManager.getInstance().fetchConfig(context, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                // 配置获取成功
                AdLoader loader = loaders.get(placementId);
                // An existing loader is reused as it is; the new auto-load flag and listener are
                // only passed to load.
                if (loader == null) { // 如果没有则根据配置创建
                    loader = createLoader(placementId);
                    if (loader == null) { // 如果没有创建条件，拦截返回
                        if (loadListener != null) {
                            loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                                    new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                            OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    } else {
                        loaders.put(placementId, loader);
                    }
                }

                // The loader is started first, then paused if the app is in the background and
                // background auto-load is disabled.
                loader.load(enableAutoLoad, loadListener);
                if (enableAutoLoad) { // 如果是自动加载
                    if (AdSdkManager.getInstance().getSdkConfig() != null
                            && AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()) { // 如果配置了切后台不加载
                        if (!ForegroundMonitor.getInstance().isAppForeground()) { // 当前处于后台
                            loader.pauseAutoLoad(); // 暂停该广告位的自动加载
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (loadListener != null) {
                    loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
            }
        });
    }

    /**
     * 根据配置中的策略模式创建对应placementId的加载器，没有配置时返回null
     *
     * @param placementId 广告位id
     * @return 加载器
     */
    public final AdLoader createLoader(String placementId) {
        Context context = AppContext.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
        if (rule != null && rule.getSetting() != null) {
            // Mix, waterfall and mix-lite modes each get their own loader class, and any other
            // mode falls back to MixLoader. Null is returned only when the rule or its setting is
            // missing.
            if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                return new MixLoader(placementId);
            } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
                return new WaterfallLoader(placementId);
            } else if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                return new MixLiteLoader(placementId);
            } else {
                // 未知的策略兜底
                return new MixLoader(placementId);
            }
        }
        return null;
    }

    /**
     * 判断广告是否有可用的
     *
     * @param placementId 广告位id
     * @return 是否加载完成
     */
    public boolean isAdLoaded(String placementId) {
        // Asks the loader, not the ad cache, and gives false when no loader has been created for
        // this placement.
        AdLoader loader = loaders.get(placementId);
        if (loader == null) {
            return false;
        }
        return loader.isLoadComplete();
    }

    public Map<String, AdLoader> getLoaders() {
        return loaders;
    }
}
