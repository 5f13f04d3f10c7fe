// Stand-in for the InMobi ads SDK (outside ad service): native video callbacks.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiNative;

/**
 * Stand-in for the InMobi ads SDK: native video callbacks, all optional.
 */
public abstract class VideoEventListener {
    public void onVideoCompleted(InMobiNative ad) {
    }

    public void onVideoSkipped(InMobiNative ad) {
    }

    public void onAudioStateChanged(InMobiNative ad, boolean muted) {
    }
}
