/*
 * Wraps one rewarded ad, and through the protected constructor also rewarded formats that use a
 * different ad type. Loading follows the shared sequence: init check, factory lookup, adapter
 * creation with a callback object that forwards events, then a bid or plain load. The reward
 * callback is the one that differs: it first tells the internal listener the ad type, platform, ad
 * id, amount and this instance, and then calls onAdReward. show runs on the caller's thread and
 * returns true only when the adapter accepted the show.
 */
package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.listener.InternalAdListener;
import app.ads.config.AdSdkManager;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;

import java.util.Map;

public class ActualAdRewarded extends ActualAd {
    /**
     * Set by doLoad and cleared by destroy. Instances made through either constructor use this
     * same field and load path.
     */
    public AdRewarded<?> adapter;

    public ActualAdRewarded(int platformId, String positionId, InternalAdListener internalListener) {
        super(4, platformId, positionId, internalListener);
    }

    /** For rewarded formats of another ad type (rewarded interstitial). */
    protected ActualAdRewarded(int adType, int platformId, String positionId, InternalAdListener internalListener) {
        // adType goes straight to ActualAd, so the onRewarded call below reports this value rather
        // than a fixed one.
        super(adType, platformId, positionId, internalListener);
    }

    @Keep
    @Override
    public void destroy() {
        // Exceptions from the platform's destroy are printed and swallowed, and the field is
        // cleared only if destroy returns.
        try {
            if (adapter != null) {
                adapter.destroy();
                adapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doLoad(@NonNull Map<String, Object> args) {
        // An uninitialised platform fails with -2004 before any callback object or adapter is
        // built.
        if(!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
            onLoadFail(-2004, 0, "load rewarded, platform no init platformId = " + platformId);
            return;
        }

        AdLoadParams loadParams = new AdLoadParams() {
            @Override
            public void onShowError(int errorCode, int subErrorCode, String errorMsg) {
                ActualAdRewarded.this.onShowFail(errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onShowRequest() {
                ActualAdRewarded.this.reportShowRequestForce();
            }

            @Override
            public void onClick() {
                ActualAdRewarded.this.onAdClicked();
            }

            @Override
            public void onShown() {
                ActualAdRewarded.this.onAdShowSuccess();
            }

            @Override
            public void onLoaded() {
                ActualAdRewarded.this.onLoadSuccess();
            }

            @Override
            public void onClosed() {
                ActualAdRewarded.this.onAdClose();
                destroy();
            }

            @Override
            public void onLoadError(int errorCode, int subErrorCode, String errorMsg) {
                ActualAdRewarded.this.onLoadFail(errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onPaid(AdBidListener adBidListener) {
                ActualAdRewarded.this.onRevenuePaid(adBidListener);
            }

            @Override
            public void onReward(int rewardAmount) {  // 需要回调激励回调
                // Without an internal listener this step is skipped, but onAdReward still runs.
                // When both run, the listener learns of the reward before the base class does.
                if(ActualAdRewarded.this.internalListener != null) {
                    ActualAdRewarded.this.internalListener.onRewarded(ActualAdRewarded.this.adType, platformId, adId, rewardAmount, ActualAdRewarded.this);
                }
                ActualAdRewarded.this.onAdReward(rewardAmount);
            }

            @Override
            public void onRevenue(@Nullable AdBidListener adBidListener) {
                ActualAdRewarded.this.reportRevenue(adBidListener);
            }

            @Override
            public void onEcpm(double price) {
                ActualAdRewarded.this.updateEcpm(price);
            }
        };

        AdFactoryBase factory = PlatformRegistry.getFactory(this.platformId);
        if (factory == null) {
            onLoadFail(-2007, 0, "load rewarded, platform no find platformId = " + platformId);
            return;
        }
        try {
            // If createRewarded returns null, setPlatformId throws, and the catch below turns that
            // into a -2006 load failure.
            adapter = factory.createRewarded(loadParams);
            adapter.setPlatformId(platformId);
            // Bid loads take no args. The plain path first adds the putExtraInfo entries and then
            // passes the map.
            if (getBidInfo() != null && !getBidInfo().isEmpty()) {
                adapter.loadWithBid(adId, getBidInfo());
            } else {
                args = putExtraInfo(args);
                adapter.load(adId, args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-2006, 0, "load rewarded exception, platformId = " + platformId + "error : " + ThrowableLogHelper.exception(e));
        }
    }

    public boolean show(Activity activity, OptAdShowListener showListener) {
        // The timeout starts before any check, so it also runs for show calls that fail at once
        // below.
        startShowTimeout();
        EventReporter.reportShowRequest(getAdInfoInner(), getPositionId());
        this.showListener = showListener;

        // Init, load state and expiry must all pass. Then adapter.show runs on this thread, with
        // no executor or handler.
        if (AdSdkManager.getInstance().isPlatformInitSucceed(platformId) && isLoadSuccess() && !checkExpired()) {
            if(adapter != null && adapter.show(activity)) {

            } else {
                if(adapter == null) {
                    onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
                } else {
                    onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
                }
                // false is returned after onShowFail has received the null-adapter or call-failed
                // reason.
                return false;
            }

        } else {
            // Only the first failing condition is reported. For example, an uninitialised platform
            // reports NOT_INIT even if the ad is also unloaded.
            if (!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getMsg());
            } else if (!isLoadSuccess()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getMsg());
            } else if (checkExpired()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getMsg());
            }
            return false;
        }
        // Reached only when adapter.show returned true.
        return true;
    }
}
