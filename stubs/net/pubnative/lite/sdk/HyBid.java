// Stand-in for the PubNative HyBid ads SDK (outside ad service): initialize succeeds at once; no network.
package net.pubnative.lite.sdk;

import android.app.Application;

import net.pubnative.lite.sdk.vpaid.enums.AudioState;

/**
 * Stand-in for the PubNative HyBid ads SDK: initialize finishes at once with success; no network
 * is called.
 */
public class HyBid {
    private static boolean initialized;
    private static boolean testMode;
    private static AudioState audioState = AudioState.DEFAULT;

    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void setVideoAudioStatus(AudioState state) {
        audioState = state;
    }

    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        initialized = true;
        if (listener != null) {
            listener.onInitialisationFinished(true);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
