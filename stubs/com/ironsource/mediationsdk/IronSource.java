// Stand-in for the ironSource ads SDK (outside ad service): every load fills; no network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ironSource ads SDK: every load is filled, banners show a plain placeholder and
 * a demand-only interstitial "show" opens a full-screen placeholder (InterstitialActivity) and reports
 * opened; closing it reports closed. No network is called.
 */
public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static boolean initialized;
    private static Context appContext; // the app of the last interstitial load, which opens the ad screen

    /**
     * Ignores the context, app key and units and only sets a flag, while the real SDK starts up
     * and contacts its servers.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... units) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Every load fills: the instance is marked ready and onInterstitialAdReady is posted, never
     * the load failure the real SDK can report when no ad is available.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        appContext = activity.getApplicationContext();
        MAIN.post(() -> {
            synchronized (readyInterstitials) {
                readyInterstitials.add(instanceId);
            }
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        synchronized (readyInterstitials) {
            return readyInterstitials.contains(instanceId);
        }
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready;
        synchronized (readyInterstitials) {
            ready = readyInterstitials.remove(instanceId);
        }
        MAIN.post(() -> {
            if (interstitialListener == null) {
                return;
            }
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            appContext.startActivity(new Intent(appContext, InterstitialActivity.class)
                    .putExtra("instanceId", instanceId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            interstitialListener.onInterstitialAdOpened(instanceId);
        });
    }

    /** The placeholder of that instance was closed. */
    static void onInterstitialClosed(String instanceId) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdClosed(instanceId);
        }
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Unless the banner was destroyed, this fills it with a grey "Ad" placeholder and never
     * reports a load failure, unlike the real SDK.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
        MAIN.post(() -> {
            if (banner.isDestroyed()) {
                return;
            }
            banner.removeAllViews();
            TextView placeholder = new TextView(banner.getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            banner.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (banner.getBannerListener() != null) {
                banner.getBannerListener().onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.markDestroyed();
        banner.removeAllViews();
    }

    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyRewarded = new HashSet<>();

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /** Fills every request: ready is posted to the listener. */
    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        MAIN.post(() -> {
            synchronized (readyRewarded) {
                readyRewarded.add(instanceId);
            }
            if (rewardedListener != null) {
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    /** Reports opened, rewarded and closed for a ready instance, else a show failure. */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready;
        synchronized (readyRewarded) {
            ready = readyRewarded.remove(instanceId);
        }
        MAIN.post(() -> {
            if (rewardedListener == null) {
                return;
            }
            if (!ready) {
                rewardedListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            // Nothing is played here, unlike the real SDK; the three callbacks run back to back in
            // one posted task.
            rewardedListener.onRewardedVideoAdOpened(instanceId);
            rewardedListener.onRewardedVideoAdRewarded(instanceId);
            rewardedListener.onRewardedVideoAdClosed(instanceId);
        });
    }

    // Mediation (non demand-only) interstitial and rewarded video: a load fills, a show opens,
    // (rewards) and closes.
    private static com.ironsource.mediationsdk.sdk.InterstitialListener mediationInterstitialListener;
    private static com.ironsource.mediationsdk.sdk.RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    public static void setInterstitialListener(com.ironsource.mediationsdk.sdk.InterstitialListener listener) {
        mediationInterstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = true;
        MAIN.post(() -> {
            if (mediationInterstitialListener != null) {
                mediationInterstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Shows no ad and checks no readiness, while the real SDK displays a full-screen ad or reports
     * a show failure.
     */
    public static void showInterstitial() {
        interstitialReady = false;
        com.ironsource.mediationsdk.sdk.InterstitialListener listener = mediationInterstitialListener;
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            MAIN.post(listener::onInterstitialAdClosed);
        }
    }

    /**
     * Empty body; the real SDK uses this to follow network changes.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    /**
     * Reports availability at once with no load, unlike the real SDK, which waits for an ad.
     */
    public static void setRewardedVideoListener(com.ironsource.mediationsdk.sdk.RewardedVideoListener listener) {
        rewardedVideoListener = listener;
        rewardedVideoAvailable = true;
        MAIN.post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        com.ironsource.mediationsdk.sdk.RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(new com.ironsource.mediationsdk.model.Placement("reward", 1));
            MAIN.post(listener::onRewardedVideoAdClosed);
        }
    }
}
