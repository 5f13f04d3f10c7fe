/*
 * Keeps one AdLoader per interstitial placement id in a process-wide singleton, and picks each
 * loader's class from the strategy mode in the remote placement rule. loadAd waits for
 * fetchConfig, then reuses or creates the placement's loader and starts it. refreshStrategies
 * later rebuilds any loader whose mode no longer matches its rule, and the new loader keeps the
 * old listener and auto-load flag. Right after a loader starts auto-loading, it is paused if the
 * SDK config turns off background auto-load and the app is not in the foreground. The strategies
 * map is the state that every method reads or changes.
 */
package ads.placement.interstitial;

import android.content.Context;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.cache.loader.AdLoader;
import ads.sdk.core.loader.interstitial.MixLiteStrategy;
import ads.sdk.core.loader.interstitial.MixStrategy;
import ads.sdk.core.loader.interstitial.WaterfallStrategy;
import app.ads.config.AdSdkManager;
import app.ads.config.RemoteConfigManager;
import app.config.AppContext;
import sdk.ads.core.lifecycle.ForegroundMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏广告管理器
 *  - 策略缓存
 *  - 策略更新
 */
public class InterstitialManager {
    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock hands other threads
     * a fully built instance.
     */
    public volatile static InterstitialManager instance;
    /**
     * Maps a placement id to its current loader. loadAd and refreshStrategies add or replace
     * entries, stopAndRemove and destroy remove them, and getStrategies returns this same map.
     */
    public Map<String, AdLoader> strategies = new HashMap<>();

    /**
     * Double-checked locking: the first test skips the lock once an instance exists, and the
     * second test inside the lock stops two racing threads from each building one.
     */
    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新广告策略。 需要设置为新类型的策略。
     * 并不是每次都会切换策略类型
     *
     * 需要注意，老的策略有可能处于未展示并且未销毁状态。
     */
    public void refreshStrategies(){
        // Walks every cached loader and rebuilds only those whose rule now names a different
        // strategy mode. Null entries are skipped, and so are loaders whose rule or setting is
        // missing or whose mode is unchanged.
        Context context = AppContext.getInstance().getContext();
        // Putting a value under a key already in a HashMap is not a structural change, so the put
        // below does not break this iteration.
        for (Map.Entry<String, AdLoader> stringAdStragetyEntry : strategies.entrySet()) {
            AdLoader strategy = stringAdStragetyEntry.getValue();
            if (strategy == null){
                continue;
            }
            // The auto-load flag and listener are read from the old loader before it is replaced,
            // so the new loader can carry on with them.
            boolean isAotuLoading = strategy.isAutoLoad();
            String placementId = stringAdStragetyEntry.getKey();
            OptAdLoadListener listener = strategy.getLoadListener();

            AdPlacementData.AdPlacementRule rule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
            // Example: the old loader runs WATERFALL and the rule now says MIX, so it falls
            // through and is swapped. If the rule still says WATERFALL, or there is no rule, the
            // loop moves on.
            if (rule == null
                    || rule.getSetting() == null
                    || rule.getSetting().getStrategyMode() == strategy.getStrategyMode()){
                continue;
            }
            //  与老的策略类型不同，切换策略。 老的策略停止加载
            strategy.stopAutoLoad();

            // createStrategy reads the rule again. If it returns null, the old loader has already
            // been stopped but stays in the map, and the saved listener gets a no-config failure.
            AdLoader adStrategy = createStrategy(placementId);
            if (adStrategy == null) {
                if (listener != null) {
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_NO_CONFIG.getMsg()));
                }
                continue;
            }
            // Replaces the stopped old loader under the same key. Nothing else is done to the old
            // loader here.
            strategies.put(placementId, adStrategy);
            // A loader that was not auto-loading is stored but not started. The next loadAd for
            // this id finds it and calls load on it.
            if (isAotuLoading){
                //  开启自动加载，那么旧的策略已经被停止了加载
                adStrategy.load(true, listener);

                // Pauses only when an SDK config exists, it turns off background auto-load, and
                // the app is not in the foreground. Otherwise the new loader keeps running.
                if (AdSdkManager.getInstance().getSdkConfig() != null
                        && AdSdkManager.getInstance().getSdkConfig().isDisableAutoLoadInBackground()
                        && !ForegroundMonitor.getInstance().isForeground()){
                    adStrategy.pauseAutoLoad();
                }
            }
        }
    }

    /**
     * Removes the placement's loader and stops its auto-loading. An unknown id does nothing.
     * destroy removes the same way but pauses instead of stopping.
     */
    public void stopAndRemove(String placementId) {
        AdLoader remove = strategies.remove(placementId);
        if (remove != null) {
            remove.stopAutoLoad();
        }
    }

    /**
     * 加载广告，
     *  策略不存在先创建，
     *  - 配置存在，创建成功，使用其进行加载。
     *  - 配置不存在，无法创建。 回调加载失败。
     */
    public void loadAd(final String placementId, final boolean aotuLoad, @Nullable final OptAdLoadListener loadListener){
        // All the work happens in the fetchConfig callback, so the listener is called from there.
        // A failed config fetch and a missing rule both end with the same ERROR_LOAD_NO_CONFIG
        // failure.
        Context context = AppContext.getInstance().getContext();
        RemoteConfigManager.getInstance().fetchConfig(context, placementId, new RemoteConfigManager.ConfigLoadCallback() {
            @Override
            public void onReady() {
                // An existing loader for the id is reused whatever its mode. Only
                // refreshStrategies swaps a loader's mode.
                AdLoader strategy = InterstitialManager.this.strategies.get(placementId);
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
                    // The loader is cached only after it is created, so a failed lookup leaves no
                    // entry and a later call tries again.
                    InterstitialManager.this.strategies.put(placementId, strategy);
                }
                // The flag and listener passed in go to the loader on every call, even when it is
                // a loader created earlier.
                strategy.load(aotuLoad, loadListener);

                // aotuLoad is tested first, so a load that is not auto-loading is never paused
                // here.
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
     * Maps the rule's strategy mode to a loader class. MIX, WATERFALL and MIX_LITE each get their
     * own class, and any other mode value falls back to MixStrategy. Returns null only when the
     * rule or its setting is missing. It does not change the map.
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
     * Returns the loader's own completion flag, or false when no loader is cached for the id, for
     * example before a first loadAd reaches onReady.
     */
    public boolean isLoadComplete(String placementId) {
        AdLoader strategy = strategies.get(placementId);
        if (strategy == null) {
            return false;
        }
        return strategy.isLoadComplete();
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every method here.
     */
    public Map<String, AdLoader> getStrategies() {
        return strategies;
    }

    /**
     * Removes the loader and calls pauseAutoLoad on it, not stopAutoLoad as stopAndRemove does. An
     * unknown id does nothing.
     */
    public void destroy(String placementId) {
        AdLoader remove = strategies.remove(placementId);
        if (remove != null) {
            remove.pauseAutoLoad();
        }
    }
}
