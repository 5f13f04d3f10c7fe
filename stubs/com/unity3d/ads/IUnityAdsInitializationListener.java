package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads SDK: init result listener.
 */
public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
