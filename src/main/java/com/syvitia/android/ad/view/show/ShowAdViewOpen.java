/*
 * Loads a portrait app open ad for this position's ad unit and keeps it in appOpenAd once loading
 * succeeds. The load callback passes success to onAdLoaded and failure to reloadOnError with the
 * error code. createView builds only a self-served splash from adInfo and reports it to the
 * listener.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.AdSelfSplash;
import com.syvitia.android.ad.view.impl.AdMobPlatform;
import com.syvitia.common.MLog;

public class ShowAdViewOpen extends ShowAdView {

    private static final String TAG = "ShowAdViewOpen";

    private AppOpenAd appOpenAd;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public ShowAdViewOpen(Context context, int adPosition, IGoogleAdmob listener) {
        super(context, adPosition, listener, 5);
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    protected void startLoad() {
        AdUnit adUnit = this.adUnit;
        MLog.debug(TAG, "InterstitialAd UnitId: " + (adUnit != null ? adUnit.getCode() : "null"));
        // With no ad unit, no request is made and reportRequest is skipped.
        if (adUnit == null)
            return;
        // The callback is kept in a field while the load is pending. It stores the loaded ad
        // before calling onAdLoaded.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(@NonNull AppOpenAd openAd) {
                Log.d(TAG, "OpenAd Loaded");
                appOpenAd = openAd;
                ShowAdViewOpen.this.onAdLoaded();
            }
            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "OpenAd Load Fail, errorCode = " + loadAdError.getCode());
                reloadOnError(loadAdError.getCode());
            }
        };
        AdRequest adRequest = AdMobPlatform.createRequestBuilder(context).build();
        AppOpenAd.load(
                context, adUnit.getCode(), adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        reportRequest();
    }

    @Override
    public void setAdInfo(SelfAdInfo adInfo) {
        super.setAdInfo(adInfo);
    }

    @Override
    public AdSelfSplash createView(Activity activity) {
        // Only the self-served splash is built here, so without adInfo there is nothing to return.
        if (adInfo == null) {
            return null;
        }
        AdSelfSplash adSelfSplash = new AdSelfSplash(activity, adInfo, requestId, listener);
        adSelfSplash.setup(positionId, activity);
        if (listener != null) {
            // The type 5 passed here is the same value this class gives its superclass
            // constructor.
            listener.onShowAd(5, positionId);
        }
        return adSelfSplash;
    }
}
