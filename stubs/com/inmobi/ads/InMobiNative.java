// Stand-in for the InMobi ads SDK (outside ad service): a native ad with fixed texts and a placeholder.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;

/**
 * Stand-in for the InMobi ads SDK: a native ad with fixed texts and a plain placeholder as its
 * media view. No network is called.
 */
public class InMobiNative {
    private NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void setVideoEventListener(VideoEventListener videoListener) {
    }

    public void load() {
        StandInAds.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdFetchSuccessful(this, new AdMetaInfo(StandInAds.BID));
                listener.onAdLoadSucceeded(this, new AdMetaInfo(StandInAds.BID));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdTitle() {
        return "Ad";
    }

    public String getAdDescription() {
        return "";
    }

    public String getAdCtaText() {
        return "Open";
    }

    public String getAdIconUrl() {
        return "";
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setMinimumWidth(width);
        StandInAds.post(() -> {
            if (listener != null) {
                listener.onAdImpressed(this);
            }
        });
        return placeholder;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
