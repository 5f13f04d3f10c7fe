// Stand-in for the ironSource ads SDK (outside ad service): a placeholder banner, refreshed every 30 s.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Stand-in for the ironSource ads SDK: the banner view; loading fills it with a plain placeholder.
 * Once on screen it reports itself presented, and every 30 seconds while it stays on screen it
 * refreshes: loaded, then presented again.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private BannerListener bannerListener;
    private boolean destroyed;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() {
        return size;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    void markDestroyed() {
        destroyed = true;
        removeCallbacks(refresh);
    }

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (destroyed || bannerListener == null) {
                return;
            }
            bannerListener.onBannerAdLoaded();
            bannerListener.onBannerAdScreenPresented();
            postDelayed(this, REFRESH_MS);
        }
    };

    static final long REFRESH_MS = 30_000L;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!destroyed && bannerListener != null) {
            bannerListener.onBannerAdScreenPresented();
            postDelayed(refresh, REFRESH_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresh);
        super.onDetachedFromWindow();
    }
}
