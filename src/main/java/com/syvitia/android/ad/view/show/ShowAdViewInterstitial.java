/*
 * Interstitial loader. startLoad() creates an IronSource or AdMob interstitial for the current
 * unit and keeps it for showAd(). showAd() plays the network ad when loadState is 2, or launches
 * AdActivity for a loaded self-hosted ad, and createView() builds the self-hosted view for an
 * activity. Delayed show reports are skipped once the user closes the ad.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.AdSelfInterstitial;
import com.syvitia.android.ad.view.impl.AdMobInterstitial;
import com.syvitia.android.ad.view.impl.AdsInterstitial;
import com.syvitia.android.ad.view.impl.IAdsAction;
import com.syvitia.android.ad.view.impl.IronInterstitial;
import com.syvitia.common.MLog;

public class ShowAdViewInterstitial extends ShowAdView {

    private AdsInterstitial interstitialAd;
    private boolean closedByUser = false;

    public ShowAdViewInterstitial(Context context, int positionId, AdChannel adChannel, IGoogleAdmob listener) {
        super(context, positionId, adChannel, listener, 2);
    }

    /**
     * Start to load the ad.
     */
    @Override
    public void loadAd() {
        // Widens loadAd to public; the behaviour is the base unit walk.
        super.loadAd();
    }

    /**
     * Start the loading.
     */
    @Override
    protected void startLoad() {
        MLog.debug("ShowAdViewInterstitial", "Interstitial UnitId: " + getUnitCode());
        if (adUnit == null)
            return;

        AdsInterstitial interstitialAd;
        IAdsAction action = new IAdsAction() {
            // Per-load flag read by the delayed show reports; each startLoad creates a new
            // listener with its own flag.
            private boolean closed = false;

            @Override
            public void onPaid(AdPaid adPaid) {
                reportPaid(adPaid);
            }

            @Override
            public void onOpened() {
                notifyShow();

                // Show reports scheduled here fire only while this ad has not been closed.
                reportWithCheck(context, buildAdInfo(), this::isNotClosedByUser);
            }

            public Boolean isNotClosedByUser() {
                return !closed;
            }

            @Override
            public void onClosed() {
                closedByUser = true;
                closed = true;
                notifyClose();
            }

            @Override
            public void onFailed(int errorCode) {
                Log.e("ShowAdViewInterstitial", "Interstitial Load Fail, errorCode = " + errorCode);
                // A load failure advances to the next configured unit.
                reloadOnError(errorCode);
            }

            @Override
            public void onLoaded() {
                MLog.debug("ShowAdViewInterstitial", "Interstitial Loaded");
                onAdLoaded();
            }

            @Override
            public void onClicked() {
                notifyClick();
            }

            @Override
            public void onShowFailed(int errorCode) {
            }

        };
        if (isIronSource()) {
            interstitialAd = new IronInterstitial(action);
        } else {
            interstitialAd = new AdMobInterstitial(action);
        }
        // Kept in the field so showAd can display the most recent load.
        this.interstitialAd = interstitialAd;
        interstitialAd.load(context, getUnitCode());
        reportRequest();
    }

    /**
     * Shows the loaded ad.
     *
     * @return true when an ad network ad was loaded
     */
    public boolean showAd() {
        // Nothing is shown and false is returned until IGGAds is initialized and a load has
        // completed.
        if (IGGAds.getInstance().isInitialized() && isLoaded()) {
            // A network ad returns true even when show() fails or no ad object exists; the failure
            // is only logged.
            if (getLoadState() == 2) {
                AdsInterstitial googleInterstialAd = interstitialAd;
                if (googleInterstialAd == null || !googleInterstialAd.show()) {
                    MLog.debug("ShowAdViewInterstitial", "interstitial not loaded.");
                }
                return true;
            } else if (adInfo != null) {
                fillAdInfo(adInfo);
                // A self-hosted ad is shown through AdActivity, and the method then returns false.
                AdActivity.launch(context, positionId, appAdPosition, adInfo);
            }
        }
        return false;
    }

    @Override
    public AdSelfInterstitial createView(Activity activity) {
        if (this.adInfo != null) {
            fillAdInfo(adInfo);
            AdSelfInterstitial adSelfInterstitial = new AdSelfInterstitial(activity, adInfo, requestId, listener);
            adSelfInterstitial.lastUrl = appAdPosition;
            adSelfInterstitial.channel = adChannel;
            // The listener is notified of the show only after start() returns, and null is
            // returned when no self ad is loaded.
            adSelfInterstitial.start(positionId, activity);
            super.notifyShow();
            return adSelfInterstitial;
        }
        return null;
    }
}
