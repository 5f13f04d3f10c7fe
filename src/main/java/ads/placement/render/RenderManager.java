/*
 * Keeps one render-ad loader per placement id in a process-wide singleton, and picks each loader's
 * class from the strategy mode of the remote placement rule. loadAd waits for fetchConfig, reuses
 * or creates the loader, and starts it. It pauses auto-loading right away when the SDK config
 * turns off background loading and the app is not in the foreground. refreshStrategies rebuilds
 * loaders whose mode no longer matches their rule, carrying over the old listener and auto-load
 * flag. The strategies map is the shared state every method reads or changes.
 */
package ads.placement.render;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.cache.loader.AdLoader;
import ads.sdk.core.loader.render.MixLiteStrategy;
import ads.sdk.core.loader.render.MixStrategy;
import ads.sdk.core.loader.render.WaterfallStrategy;
import app.ads.config.AdSdkManager;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import sdk.ads.core.lifecycle.ForegroundMonitor;

import java.util.HashMap;
import java.util.Map;

public class RenderManager {
    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock publishes a fully
     * built instance.
     */
    public volatile static RenderManager instance;
    /**
     * Maps a placement id to its current loader. It is filled by loadAd and refreshStrategies,
     * emptied by stopAndRemove and destroy, and returned as is by getStrategies.
     */
    public Map<String, AdLoader> strategies = new HashMap<>();

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static RenderManager getInstance() {
        if (instance == null) {
            synchronized (RenderManager.class) {
                if (instance == null) {
                    instance = new RenderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds only loaders whose rule now names a different mode. Null entries, missing rules or
     * settings, and unchanged modes are skipped.
     */
    public void refreshStrategies(){
        Context context = AppContext.getInstance().getContext();
        // Replacing the value of an existing key is not a structural change to a HashMap, so the
        // put below keeps this iteration valid.
        for (Map.Entry<String, AdLoader> stringAdStragetyEntry : strategies.entrySet()) {
            AdLoader strategy = stringAdStragetyEntry.getValue();
            if (strategy == null){
                continue;
            }
            // The flag and listener are saved from the old loader before the swap so the new one
            // can continue with them.
            boolean isAotuLoading = strategy.isAutoLoad();
            String placementId = stringAdStragetyEntry.getKey();
            OptAdLoadListener listener = strategy.getLoadListener();

            AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
            // Example: the old loader is MIX_LITE and the rule now says WATERFALL, so it is
            // rebuilt. If the rule is missing or still says MIX_LITE, the loop moves on.
            if (rule == null
                    || rule.getSetting() == null
                    || rule.getSetting().getStrategyMode() == strategy.getStrategyMode()){
                continue;
            }
            // The old loader is stopped before the new one is built, so it is stopped even if
            // creation below fails.
            strategy.stopAutoLoad();

            // createStrategy reads the rule again. On null, the stopped old loader stays in the
            // map and the saved listener gets a no-config failure.
            AdLoader adStrategy = createStrategy(placementId);
            if (adStrategy == null) {
                if (listener != null) {
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
                continue;
            }
            // Replaces the old loader under the same key. The loop does nothing more to the old
            // one.
            strategies.put(placementId, adStrategy);
            // A loader that was not auto-loading is stored without being started. A later loadAd
            // reuses it.
            if (isAotuLoading){
                adStrategy.load(true, listener);

                // All three must hold to pause: an SDK config exists, it turns off background
                // auto-load, and the app is not in the foreground.
                if (AdSdkManager.getInstance().getSdkConfig() != null
                        && AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()
                        && !ForegroundMonitor.getInstance().isForeground()){
                    adStrategy.pauseAutoLoad();
                }
            }
        }
    }

    /**
     * Removes and stops the placement's loader. An unknown id does nothing. destroy pauses instead
     * of stopping.
     */
    public void stopAndRemove(String placementId) {
        AdLoader remove = strategies.remove(placementId);
        if (remove != null) {
            remove.stopAutoLoad();
        }
    }

    public void loadAd(final String placementId, final boolean aotuLoad, @Nullable final OptAdLoadListener loadListener){
        // The work runs in the fetchConfig callback. A config failure and a missing rule both
        // report ERROR_LOAD_NO_CONFIG to the listener, if one is given.
        Context context = AppContext.getInstance().getContext();
        RemoteConfigManager.getInstance().fetchConfig(context, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                // A cached loader is reused whatever its mode. Only refreshStrategies changes it.
                AdLoader strategy = RenderManager.this.strategies.get(placementId);
                if (strategy == null){
                    strategy = createStrategy(placementId);
                    if (strategy == null) {
                        if (loadListener != null) {
                            loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                                    new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                            OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                        }
                        return;
                    }
                    // Stored only once creation succeeds, so a failed attempt leaves no entry and
                    // the next call tries again.
                    RenderManager.this.strategies.put(placementId, strategy);
                }
                strategy.load(aotuLoad, loadListener);

                // With aotuLoad false this whole test is false, so a load that is not auto-loading
                // is never paused.
                if (aotuLoad && AdSdkManager.getInstance().getSdkConfig() != null
                        && AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()
                        && !ForegroundMonitor.getInstance().isForeground()){
                    strategy.pauseAutoLoad();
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
     * MIX, WATERFALL and MIX_LITE map to their matching render loader, and any other mode value
     * gets MixStrategy. Returns null only when the rule or its setting is missing. It does not
     * touch the map.
     */
    public final AdLoader createStrategy(String placementId) {
        Context context = AppContext.getInstance().getContext();
        AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
        if (rule == null || rule.getSetting() == null){
            return null;
        }
        if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX){
            return new MixStrategy(placementId);
        } else  if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_WATERFALL){
            return new WaterfallStrategy(placementId);
        }else  if (rule.getSetting().getStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE){
            return new MixLiteStrategy(placementId);
        } else {
            return new MixStrategy(placementId);
        }
    }

    /**
     * False when no loader is cached for the id. Otherwise it returns the loader's own completion
     * flag.
     */
    public boolean isLoadComplete(String placementId) {
        AdLoader strategy = strategies.get(placementId);
        if (strategy == null) {
            return false;
        }
        return strategy.isLoadComplete();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, AdLoader> getStrategies() {
        return strategies;
    }

    /**
     * Removes the loader and pauses it, not stops it. An unknown id does nothing.
     */
    public void destroy(String placementId) {
        AdLoader remove = strategies.remove(placementId);
        if (remove != null) {
            remove.pauseAutoLoad();
        }
    }
}
