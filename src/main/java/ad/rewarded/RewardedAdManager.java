/*
 * Keeps one ad loader per rewarded placement id in adMap and picks each loader's class from the
 * strategy mode in the remote placement rule. loadAd waits for the remote config fetch, then
 * reuses the cached loader or builds one with createAd, stores it and starts loading. A missing
 * rule or a failed fetch reaches the listener as a no-config failure. refreshStrategies runs over
 * the cache and swaps every loader whose strategy mode no longer matches the rule. When the SDK
 * config disables background auto-loading, an auto load started while the app is not in the
 * foreground is cancelled right after it starts.
 */
package ad.rewarded;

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
import sdk.ads.core.loader.rewarded.MixAdController;
import sdk.ads.core.loader.rewarded.MixLiteAdController;
import sdk.ads.core.loader.rewarded.WaterfallAdController;

import java.util.HashMap;
import java.util.Map;

/**
 * ad Manager, manage loaded ad and controller.
 */
public class RewardedAdManager {
    /**
     * Keyed by placement id, so put replaces and each id has at most one loader. getAdMap returns
     * this same map, not a copy.
     */
    public Map<String, AdLoader> adMap = new HashMap<>();
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    public volatile static RewardedAdManager instance;

    public RewardedAdManager() {
    }

    /**
     * Static bridge that lets the anonymous config callback in loadAd call createAd on the outer
     * manager. It returns null when the placement has no rule or setting.
     */
    public static AdLoader createAdOf(RewardedAdManager manager, String placementId) {
        return manager.createAd(placementId);
    }

    public static RewardedAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * An entry is skipped when its loader is null, when its placement has no rule or setting, or
     * when the rule's mode equals the loader's mode. Otherwise the old loader's auto-load is
     * stopped and a replacement is built and cached.
     */
    public void refreshStrategies() {
        Context applicationContext = AppContext.getInstance().getContext();
        for (Map.Entry<String, AdLoader> entry : adMap.entrySet()) {
            AdLoader adLoader = entry.getValue();
            if (adLoader == null) {
                continue;
            }

            // The auto flag and listener are read before the old loader is stopped, so the
            // replacement inherits both.
            boolean isAuto = adLoader.isAutoLoad();
            String adId = entry.getKey();
            OptAdLoadListener listener = adLoader.getLoadListener();

            AdPlacementData.AdPlacementRule adPlacementRule = RemoteConfigManager.getInstance().getPlacementRule(applicationContext, adId);
            if (adPlacementRule == null || adPlacementRule.getSetting() == null) {
                continue;
            }

            // the same controller mode, do not need refresh
            if (adPlacementRule.getSetting().getStrategyMode() == adLoader.getStrategyMode()) {
                continue;
            }

            adLoader.stopAutoLoad();
            AdLoader newAdLoader = createAd(adId);
            if (newAdLoader == null) {
                if (listener != null) {
                    listener.onAdLoadEnd(
                            OptStatus.STATUS_FAILED,
                            null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                    );
                }
                continue;
            }
            // Replacing the value of an existing key does not change the HashMap's structure, so
            // the entrySet iteration can go on.
            adMap.put(adId, newAdLoader);

            if (isAuto) {
                newAdLoader.load(true, listener);
                if (AdSdkManager.getInstance().getSdkConfig() != null &&
                        AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()) {
                    // For example, the mode switches from waterfall to mix while the app is in the
                    // background and background auto-load is disabled. The mix loader is cached,
                    // load(true, listener) runs, and then cancelLoad runs.
                    if (!ForegroundMonitor.getInstance().isForeground()) {
                        newAdLoader.cancelLoad();
                    }
                }
            }
        }
    }

    /**
     * stop auto load and remove unused instances in the cache.
     *
     * @param adId ad placement id
     */
    public void stopAndRemove(String adId) {
        AdLoader adLoader = adMap.remove(adId);
        if (adLoader != null) {
            adLoader.stopAutoLoad();
        }
    }

    /**
     * Nothing happens until fetchConfig calls back. The listener gets a no-config failure if the
     * fetch fails or if createAd finds no rule.
     */
    public void loadAd(final String placementId, final boolean isAuto, final OptAdLoadListener loadListener) {
        Context applicationContext = AppContext.getInstance().getContext();

        RemoteConfigManager.getInstance().fetchConfig(applicationContext, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                // A cached loader is reused even when its strategy mode is stale; only
                // refreshStrategies swaps it.
                AdLoader adController = adMap.get(placementId);
                if (adController == null) {
                    adController = createAdOf(RewardedAdManager.this, placementId);
                    if (adController == null) {
                        if (loadListener != null) {
                            loadListener.onAdLoadEnd(
                                    OptStatus.STATUS_FAILED,
                                    null,
                                    new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                            OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                            );
                        }
                        return;
                    }

                    // The loader is cached only once it exists, so a placement without config
                    // leaves no entry.
                    adMap.put(placementId, adController);
                }

                adController.load(isAuto, loadListener);
                if (isAuto) {
                    if (AdSdkManager.getInstance().getSdkConfig() != null &&
                            AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()) {
                        if (!ForegroundMonitor.getInstance().isForeground()) {
                            adController.cancelLoad();
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if (loadListener != null) {
                    loadListener.onAdLoadEnd(
                            OptStatus.STATUS_FAILED,
                            null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg())
                    );
                }
            }
        });
    }

    /**
     * Mix, waterfall and mix-lite modes each map to their controller, and any other mode falls
     * back to MixAdController. It returns null only when the rule or its setting is missing.
     */
    public final AdLoader createAd(String placementId) {
        Context applicationContext = AppContext.getInstance().getContext();
        AdPlacementData.AdPlacementRule adPlacementRule = RemoteConfigManager.getInstance().getPlacementRule(applicationContext, placementId);
        if (adPlacementRule != null && adPlacementRule.getSetting() != null) {
            if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                return new MixAdController(placementId);
            } else if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL) {
                return new WaterfallAdController(placementId);
            } else if (adPlacementRule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                return new MixLiteAdController(placementId);
            }
            return new MixAdController(placementId);
        }
        return null;
    }

    /**
     * Returns false when no loader is cached, for example before the first onReady or after either
     * removal method.
     */
    public boolean isAdLoadComplete(String placementId) {
        AdLoader loader = adMap.get(placementId);
        if (loader == null) {
            return false;
        }

        return loader.isLoadComplete();
    }

    public Map<String, AdLoader> getAdMap() {
        return adMap;
    }

    /**
     * Whereas stopAndRemove stops auto-loading, this cancels the load. Both remove the entry, so
     * the next loadAd builds a fresh loader.
     */
    public void destroyAd(final String placementId) {
        AdLoader adController = adMap.remove(placementId);
        if (adController != null) {
            adController.cancelLoad();
        }
    }
}
