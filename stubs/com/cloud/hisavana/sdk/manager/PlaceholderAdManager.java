// Stand-in for the HiSavana ad SDK (outside ad service): a load fills a plain placeholder; no network.
package com.cloud.hisavana.sdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.hisavana.sdk.common.listener.AdListener;
import com.cloud.hisavana.sdk.common.request.AdRequest;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

/**
 * Stand-in part shared by the HiSavana banner and splash ad managers: a load with a placement id
 * fills the container with a plain placeholder (hidden until shown) on the main thread; without one
 * it is a no-fill. No network is called.
 */
public abstract class PlaceholderAdManager {
    protected final Context context;
    private final ViewGroup container;
    protected String placementId;
    private AdListener listener;
    private AdRequest request;
    private BidInfo bidInfo;
    private TextView placeholder;
    protected boolean loaded;
    private boolean offline;

    protected PlaceholderAdManager(Context context, ViewGroup container, String placementId) {
        this.context = context;
        this.container = container;
        this.placementId = placementId;
    }

    /** A tap on the placeholder; null: none. */
    protected View.OnClickListener placeholderClick() {
        return null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onError("no fill");
                return;
            }
            placeholder = new TextView(context);
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setVisibility(View.GONE);
            if (placeholderClick() != null) placeholder.setOnClickListener(placeholderClick());
            container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void setShowState(boolean show) {
        if (placeholder == null) {
            return;
        }
        placeholder.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show && listener != null) listener.onAdShow();
    }

    public void destroyAd() {
        if (placeholder != null) container.removeView(placeholder);
        placeholder = null;
        loaded = false;
    }

    protected double bidPrice() {
        return bidInfo == null ? 0 : bidInfo.getPrice();
    }

    public void setBidInfo(BidInfo bidInfo) {
        this.bidInfo = bidInfo;
    }

    public int getFillAdType() {
        return loaded ? 1 : 0;
    }

    public AdRequest getAdRequest() {
        return request;
    }

    public void setAdRequest(AdRequest request) {
        this.request = request;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setOfflineAd(boolean offline) {
        this.offline = offline;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
