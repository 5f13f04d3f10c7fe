// Stand-in for the Unity Ads SDK (outside ad service): initialize completes at once; no network.
package com.unity3d.ads;

import android.content.Context;

/**
 * Stand-in for the Unity Ads SDK: initialize completes at once; no network is called.
 */
public class UnityAds {
    private static boolean initialized;

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
