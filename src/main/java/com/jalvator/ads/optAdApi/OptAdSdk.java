/*
 * Thin static facade over the SDK. initialize and the init checks forward to AdSdkManager, and the
 * base activity is kept in a weak reference. removeCaches clears one ad type by walking the ids
 * held by the matching manager and stopping each one.
 */
package com.jalvator.ads.optAdApi;

import android.app.Activity;
import android.app.Application;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;

import ad.loader.AdLoaderManager;
import ad.rewarded.RewardedAdManager;
import ads.appopen.cache.AppOpenCacheManager;
import ads.banner.cache.BannerCacheManager;
import ads.placement.interstitial.InterstitialManager;
import ads.placement.render.RenderManager;
import app.ads.config.AdSdkManager;
import sdk.ads.core.placement.nativead.NativeAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Public entry of the ad SDK for the app.
 */
public class OptAdSdk {
    /**
     * Weak, so holding it never keeps a finished activity alive; it starts empty, so
     * getBaseActivity returns null until an activity is set.
     */
    private static WeakReference<Activity> baseActivity = new WeakReference<>(null);

    public static void initialize(Application application, OptAdSdkConfig config) {
        AdSdkManager.getInstance().init(application, config);
    }

    public static boolean isInitialize() {
        return AdSdkManager.getInstance().isSdkInitialized();
    }

    /** Same as isInitialize, and logs when the SDK is used before initialize. */
    public static boolean checkInitialize() {
        boolean initialized = isInitialize();
        if (!initialized) {
            AdLog.d("OptAdSdk", "sdk not initialised");
        }
        return initialized;
    }

    /** The app's main activity, kept weakly. */
    public static void setBaseActivity(Activity activity) {
        // Replaces any previous reference; passing null clears it.
        baseActivity = new WeakReference<>(activity);
    }

    public static Activity getBaseActivity() {
        // Null once the activity has been garbage collected, or before any call to
        // setBaseActivity.
        return baseActivity.get();
    }

    /**
     * Stops and drops the loaders and cached ads of one ad type: 1 and 8 banner, 2 interstitial,
     * 3 native, 4 rewarded, 5 app open, 6 rewarded interstitial, 7 adaptive (render).
     */
    public static void removeCaches(int adType) {
        switch (adType) {
            case 1:
            // Types 1 and 8 both clear every loader in BannerCacheManager, whichever type created
            // it.
            case 8:
                // Each case copies the ids into a new list first, so destroying or removing
                // entries during the loop does not change the collection being iterated.
                for (String id : new ArrayList<>(BannerCacheManager.getInstance().getLoaders().keySet())) {
                    BannerCacheManager.getInstance().destroyLoader(id);
                }
                break;
            case 2:
                for (String id : new ArrayList<>(InterstitialManager.getInstance().getStrategies().keySet())) {
                    InterstitialManager.getInstance().stopAndRemove(id);
                }
                break;
            case 3:
                for (String id : new ArrayList<>(NativeAdManager.getInstance().getAdMap().keySet())) {
                    NativeAdManager.getInstance().stopAndRemove(id);
                }
                break;
            case 4:
                for (String id : new ArrayList<>(RewardedAdManager.getInstance().getAdMap().keySet())) {
                    RewardedAdManager.getInstance().stopAndRemove(id);
                }
                break;
            case 5:
                for (String id : new ArrayList<>(AppOpenCacheManager.getInstance().getLoaders().keySet())) {
                    AppOpenCacheManager.getInstance().destroyLoader(id);
                }
                break;
            case 6:
                // Type 6 is cleared through AdLoaderManager with removeAndStop, not through the
                // rewarded manager that type 4 uses.
                for (String id : new ArrayList<>(AdLoaderManager.getInstance().getLoaders().keySet())) {
                    AdLoaderManager.getInstance().removeAndStop(id);
                }
                break;
            case 7:
                for (String id : new ArrayList<>(RenderManager.getInstance().getStrategies().keySet())) {
                    RenderManager.getInstance().stopAndRemove(id);
                }
                break;
            // Any other value, including 0 or a negative number, is ignored without logging.
            default:
                break;
        }
    }
}
