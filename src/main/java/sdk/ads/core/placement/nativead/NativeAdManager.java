/*
 * Caches one ad loader per native placement id and picks the loader's class from the strategy mode
 * in the remote placement rule. loadAd and setAdExtra both wait for the remote config fetch, then
 * reuse the cached loader or create and cache one before acting on it. loadAd reports a missing
 * config or a failed fetch to its listener, while setAdExtra drops them silently.
 * refreshStrategies replaces loaders whose mode has changed and restarts auto-loading on the
 * replacements. Auto loads begun while the app is in the background are cancelled at once if the
 * SDK config disables background auto-loading.
 */
package sdk.ads.core.placement.nativead;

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
import sdk.ads.core.loader.nativead.MixAdController;
import sdk.ads.core.loader.nativead.MixLiteAdController;
import sdk.ads.core.loader.nativead.WaterfallAdController;

import java.util.HashMap;
import java.util.Map;

/**
 * ad Manager, manage loaded ad and controller.
 */
public class NativeAdManager {
    /**
     * Placement id to loader. It is shared by loading, extras, refresh and removal, and getAdMap
     * exposes it directly.
     */
    public Map<String, AdLoader> adMap = new HashMap<>();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager.
     */
    public volatile static NativeAdManager instance;

    public NativeAdManager() {
    }

    /**
     * Static helper that the anonymous callbacks in loadAd and setAdExtra use to reach createAd on
     * the outer manager.
     */
    public static AdLoader createAdOf(NativeAdManager manager, String placementId) {
        return manager.createAd(placementId);
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only entries whose cached loader's mode differs from the current rule are touched. Null
     * loaders and placements without a rule or setting are left as they are.
     */
    public void refreshStrategies() {
        Context applicationContext = AppContext.getInstance().getContext();
        for (Map.Entry<String, AdLoader> entry : adMap.entrySet()) {
            AdLoader adLoader = entry.getValue();
            if (adLoader == null) {
                continue;
            }

            // Captured before stopAutoLoad so the replacement gets the old loader's auto flag and
            // listener.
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
            // Putting a value under a key that already exists leaves the HashMap's structure
            // unchanged, so iterating entrySet stays valid.
            adMap.put(adId, newAdLoader);

            if (isAuto) {
                // Only a loader that was auto-loading is restarted. A manual one is swapped in but
                // not started here.
                newAdLoader.load(true, listener);
                if (AdSdkManager.getInstance().getSdkConfig() != null &&
                        AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()) {
                    // Because load runs first, a replacement created in the background with
                    // background auto-load disabled is started and then cancelled immediately.
                    if (!ForegroundMonitor.getInstance().isForeground()) {
                        newAdLoader.cancelLoad();
                    }
                }
            }
        }
    }

    /**
     * Removes the cached loader and stops its auto-load. An unknown id does nothing.
     */
    public void stopAndRemove(String adId) {
        AdLoader adLoader = adMap.remove(adId);
        if (adLoader != null) {
            adLoader.stopAutoLoad();
        }
    }

    public void loadAd(final String placementId, final boolean isAuto, final OptAdLoadListener loadListener) {
        Context applicationContext = AppContext.getInstance().getContext();

        RemoteConfigManager.getInstance().fetchConfig(applicationContext, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                // An existing loader is reused as is, even if the remote mode has since changed.
                AdLoader adController = adMap.get(placementId);
                if (adController == null) {
                    adController = createAdOf(NativeAdManager.this, placementId);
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

                    // The loader is cached only after creation succeeds, so a placement without a
                    // rule leaves no entry.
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
     * Mix, waterfall and mix-lite modes pick their native controllers, and any other mode defaults
     * to MixAdController. It returns null only when the rule or its setting is missing.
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
     * Returns false when no loader is cached for the id.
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
     * Follows the same fetch-then-get-or-create path as loadAd, so setting an extra can create and
     * cache a loader before any load. A missing rule or a failed fetch quietly drops the value.
     */
    public void setAdExtra(final String placementId, final String key, final Object value) {
        Context applicationContext = AppContext.getInstance().getContext();
        RemoteConfigManager.getInstance().fetchConfig(applicationContext, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                AdLoader adController = adMap.get(placementId);
                if (adController == null) {
                    adController = createAdOf(NativeAdManager.this, placementId);
                    if (adController == null) {
                        return;
                    }

                    adMap.put(placementId, adController);
                }

                adController.setExtra(key, value);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Cancels the loader's load instead of stopping auto-load, and removes the entry so the next
     * loadAd creates a new loader.
     */
    public void destroyAd(final String placementId) {
        AdLoader adController = adMap.remove(placementId);
        if (adController != null) {
            adController.cancelLoad();
        }
    }
}
