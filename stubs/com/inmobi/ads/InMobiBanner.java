// Stand-in for the InMobi ads SDK (outside ad service): a banner with a plain "Ad" placeholder.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

/**
 * Stand-in for the InMobi ads SDK: a banner view that shows a plain "Ad" placeholder once loaded.
 * No network is called.
 */
public class InMobiBanner extends FrameLayout {
    public enum AnimationType {
        ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA, ROTATE_VERTICAL_AXIS
    }

    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setAnimationType(AnimationType type) {
    }

    public void load() {
        getPreloadManager().preload();
        getPreloadManager().load();
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager(() -> StandInAds.post(() -> {
            if (listener != null) {
                listener.onAdFetchSuccessful(this, new AdMetaInfo(StandInAds.BID));
            }
        }), () -> StandInAds.post(() -> {
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoadSucceeded(this, new AdMetaInfo(StandInAds.BID));
            }
        }));
    }
}
