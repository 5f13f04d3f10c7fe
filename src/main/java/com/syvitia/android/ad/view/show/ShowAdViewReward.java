/*
 * Loads a rewarded ad, through IronSource when isIronSource() holds and through AdMob otherwise. A
 * single IAdsAction turns that ad's callbacks into notify calls, listener calls and AgentApi
 * reports. showAd and createView show the network ad in load state 2. Otherwise they fall back to
 * a self-served ad: a rewarded view when sub_type is 1, or else the ad's link opened in an
 * external activity. rewardEarned is shared state: set on reward, read on close, then reset.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.impl.AdMobReward;
import com.syvitia.android.ad.view.impl.AdsReward;
import com.syvitia.android.ad.view.impl.IAdsAction;
import com.syvitia.android.ad.view.impl.IronReward;
import com.cylerix.android.keepsecure.R;
import com.syvitia.common.AppUtil;

public class ShowAdViewReward extends ShowAdView {

    private static final String TAG = "ShowAdViewReward";

    private AdsReward rewardAd;
    /**
     * Set by onRewarded and cleared in onClosed after being passed to the listener, so each
     * showing starts with no reward.
     */
    private boolean rewardEarned = false;

    public ShowAdViewReward(Context context, int adPosition, AdChannel appAdPosition, IGoogleAdmob listener) {
        super(context, adPosition, appAdPosition, listener, 4);
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    protected void startLoad() {

        IAdsAction iAction = new IAdsAction() {
            // A new action object is made on every load, so this flag starts false for each ad.
            private boolean rewardDismissed = false;

            @Override
            public void onOpened() {
                notifyShow();
                // The report gets a check that turns false once the ad has been closed.
                reportWithCheck(context, buildAdInfo(), this::isNotDismissed);
            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onRewarded(int amount) {
                // The flag is set before the listener call and the reports, so a close that
                // follows sees the reward.
                rewardEarned = true;
                if (listener != null) {
                    listener.onUserEarnedReward(4, positionId, amount);
                }
                SelfAdInfo adInfo = buildAdInfo();
                AgentApi.reportAdClick(context, positionId, AgentApi.flagTrue, adInfo, requestId);
                // A reward is reported both as a click with flagTrue and as an excitation event
                // with a count of 1.
                AgentApi.reportExcitation(context, adInfo, requestId, positionId, AgentApi.flagTrue, getUnitCode(), 1);
            }

            public Boolean isNotDismissed() {
                return !rewardDismissed;
            }

            @Override
            public void onPaid(AdPaid adPaid) {
                reportPaid(adPaid);
            }

            @Override
            public void onClosed() {
                rewardDismissed = true;
                notifyClose();
                if (listener != null) {
                    // The listener learns whether a reward was earned during this showing. The
                    // flag is then reset for the next one.
                    listener.closeRewarded(null, rewardEarned);
                }
                rewardEarned = false;
            }

            @Override
            public void onFailed(int errorCode) {
                Log.e(TAG, "Reward Load Fail, errorCode = " + errorCode);
                reloadOnError(errorCode);
            }

            @Override
            public void onLoaded() {
                Log.e(TAG, "Reward Loaded");
                onAdLoaded();
            }
        };

        if (isIronSource()) {
            rewardAd = new IronReward(iAction);
        } else {
            rewardAd = new AdMobReward(iAction);
        }
        rewardAd.load(context, getUnitCode());
        reportRequest();
    }

    public void showAd(Activity activity, ViewGroup layoutReward) {
        if (getLoadState() == 2) {
            // The network ad is shown only if it finished loading. Otherwise the call does
            // nothing.
            if (isLoaded() && rewardAd != null) {
                rewardAd.show(activity);
            }
        } else if (adInfo != null) {
            Log.e(TAG, "Reward show self ");
            // Sub type 1 plays a self-served rewarded video in the given layout. Any other sub
            // type opens the ad's link instead.
            if (adInfo.getSub_type() == 1) {
                Log.e(TAG, "Reward show self - video");
                AdSelfRewarded adView = new AdSelfRewarded(activity, adInfo, requestId, listener);
                adView.appAdPosition = appAdPosition;
                adView.channel = adChannel;
                adView.show(positionId, layoutReward);
                notifyShow();
            } else {
                String url = adInfo.getAnd_url();
                // An empty link shows nothing and reports nothing.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Context context = AppUtil.getAppContext(activity);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The activity is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The click is reported only when some app can handle the link.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    fillAdInfo(adInfo);
                    AgentApi.reportAdClick(context, positionId, AgentApi.flagFalse, adInfo, requestId);
                }
            }
        }
    }

    @Override
    public AdSelfRewarded createView(Activity activity) {
        if (adInfo != null) {
            if (adInfo.getSub_type() == 1) {
                AdSelfRewarded adView = new AdSelfRewarded(activity, adInfo, requestId, listener);
                adView.appAdPosition = appAdPosition;
                adView.channel = adChannel;
                // Unlike showAd, the video is placed in the activity's own layout_reward
                // container.
                ViewGroup layoutReward = (ViewGroup) activity.findViewById(R.id.layout_reward);
                adView.show(positionId, layoutReward);
                notifyShow();
                return adView;
            } else {
                // The link case opens the link without a view, so this branch always returns null.
                String url = adInfo.getAnd_url();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    fillAdInfo(adInfo);
                    AgentApi.reportAdClick(activity, positionId, AgentApi.flagFalse, adInfo, requestId);
                }
            }
        }
        return null;
    }
}
