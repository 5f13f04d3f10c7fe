package sdk.ads.core.platform.adapter;

/**
 * Callbacks of native adapters, which also report when their load starts.
 */
public abstract class NativeAdLoadParams extends AdLoadParams {

    public void onLoadStarted() {
    }
}
