package app.ads.interstitial.support;

/**
 * Result of InterstitialAds.initSdk: onSuccess once the ad SDK is initialised, onError with the
 * cause when the initialisation throws.
 */
public interface AdInitCallback {
    void onSuccess();

    void onError(Error error);
}
