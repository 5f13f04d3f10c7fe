// Stand-in for the Google Mobile Ads SDK (outside ad service): show reports shown, paid, dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Stand-in for the Google Mobile Ads SDK's app-open ad. A load with an ad unit id is filled on the
 * main thread; an empty id gets a no-fill. show reports shown, a paid event of 0, then dismissed.
 * No network is called.
 */
public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void show(Activity activity) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    public abstract static class AppOpenAdLoadCallback {
        /** By default hands over to the older callback name, which older callers override. */
        public void onAdLoaded(AppOpenAd ad) {
            onAppOpenAdLoaded(ad);
        }

        public void onAdFailedToLoad(LoadAdError error) {
            onAppOpenAdFailedToLoad(error);
        }

        public void onAppOpenAdLoaded(AppOpenAd ad) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError error) {
        }
    }
}
