package com.cloud.hisavana.sdk.manager.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.hisavana.sdk.common.listener.AdListener;
import com.cloud.hisavana.sdk.common.request.AdRequest;
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;

/**
 * Stand-in for the HiSavana ad SDK's banner ad manager: a load with a placement id fills the
 * container with a plain placeholder (hidden until shown) on the main thread; without one it is a
 * no-fill. A click on it opens the SDK's landing page on the stand-in ad's click URL. No network
 * is called.
 */
public class BannerAdManager {
    private final Context context;
    private final ViewGroup container;
    private String placementId;
    private AdListener listener;
    private AdRequest request;
    private BidInfo bidInfo;
    private TextView placeholder;
    private boolean loaded;
    private boolean offline;

    public BannerAdManager(Context context, ViewGroup container, String placementId) {
        this.context = context;
        this.container = container;
        this.placementId = placementId;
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
            placeholder.setOnClickListener(v -> openLanding());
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

    public boolean isAdLoaded() {
        return loaded;
    }

    public double getBidPrice() {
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

    /** As the SDK does on an ad click: its landing page with the clicked ad. */
    private void openLanding() {
        AdsDTO ad = new AdsDTO();
        ad.setClickUrl("https://landing.example/ad?placement=" + placementId);
        Intent intent = new Intent();
        intent.setClassName(context, "com.cloud.hisavana.sdk.common.activity.TAdExposureActivity");
        intent.putExtra("tag_ad_bean", ad);
        intent.putExtra("isAdClick", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
