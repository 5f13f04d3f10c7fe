/*
 * Loads and shows IronSource demand-only interstitials, using the IronAdPlatform registered as
 * platform 7 to hold per-ad-id listeners and a set of loaded ad ids. load() rejects an id already
 * marked loaded, registers a listener for it and asks IronSource to load. That listener marks the
 * id loaded when the ad is ready and clears the mark on load failure, close or show failure.
 * show() relies on IronSource's own readiness check, and destroy() removes both the mark and the
 * listener.
 */
package ads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jalvator.ads.adapter.iron.IronAdPlatform;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import adplatform.base.AdPlatform;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;
import app.ads.config.AdPlatformManager;
import app.config.AppContext;

import java.util.Map;

/**
 * IronSource demand-only interstitial ad adapter.
 */
public class IronSourceInterstitial extends BaseInterstitialAdapter<String> {

    /**
     * Simple class name, put in front of show-failure messages.
     */
    public final String tag = IronSourceInterstitial.class.getSimpleName();

    /**
     * Ad id shared by load, show, clearLoadedAd and destroy; it stays empty until load runs, which
     * makes show return false.
     */
    public String adId = "";

    public IronSourceInterstitial(AdLoadParams loadParams) {
        super(loadParams);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        AdLog.d("third", "[Ironsource] [插页] 开始加载，adId：" + adId);
        // Platform 7 must be an IronAdPlatform, which holds the listener and loaded-id bookkeeping
        // this adapter needs; otherwise -2007 is reported with platform code -1.
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(7);
        if (!(platform instanceof IronAdPlatform)) {
            loadParams.onLoadError(-2007, -1, "IronInterstitial : adPlatform error");
            return;
        }
        Activity activity = AppContext.getInstance().getActivity();
        if (activity != null) {
            this.adId = adId;
            final IronAdPlatform ironAdPlatform = (IronAdPlatform) platform;
            // A second load of an id that is still marked loaded fails with -2009 instead of
            // replacing its listener, so an id holds one ad until it is closed, fails or is
            // destroyed.
            if (ironAdPlatform.hasLoadedAdId(adId)) {
                loadParams.onLoadError(-2009, 0,
                        "load interstitial exception, platformId = 7error : ad has loaded adId : " + adId);
                return;
            }
            // Callbacks for this ad id reach the adapter through the listener registered on the
            // platform under that id.
            ironAdPlatform.addInterstitialListener(adId, new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String adUnit) {
                    AdLog.d("third", "[Ironsource] [插页] 加载成功，adId：" + adId);
                    // Marking the id loaded before onLoaded means any further load for the same id
                    // is rejected from this point on.
                    ironAdPlatform.addLoadedAdId(adId);
                    loadParams.onLoaded();
                }

                @Override
                public void onInterstitialAdLoadFailed(String adUnit, IronSourceError ironSourceError) {
                    // The loaded mark is cleared on each ending path (load failure, close and show
                    // failure) so the id can be loaded again.
                    clearLoadedAd();
                    AdLog.d("third", "[Ironsource] [插页] 加载失败，adId：" + adId + " code：" + ironSourceError.getErrorCode()
                            + " message：" + ironSourceError.getErrorMessage());
                    loadParams.onLoadError(-1001, ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                }

                @Override
                public void onInterstitialAdOpened(String adUnit) {
                    AdLog.d("third", "[Ironsource] [插页] show成功，adId：" + adId);
                    loadParams.onShown();
                }

                @Override
                public void onInterstitialAdClosed(String adUnit) {
                    AdLog.d("third", "[Ironsource] [插页] 关闭，adId：" + adId);
                    clearLoadedAd();
                    loadParams.onClosed();
                }

                @Override
                public void onInterstitialAdShowFailed(String adUnit, IronSourceError ironSourceError) {
                    clearLoadedAd();
                    // When IronSource supplies no error object, only the mark is cleared and no
                    // show error is reported.
                    if (ironSourceError != null) {
                        AdLog.d("third", "[Ironsource] [插页] show失败，adId：" + adId + " code：" + ironSourceError.getErrorCode()
                                + " message：" + ironSourceError.getErrorMessage());
                        // The message carries the tag and ad id so show failures from different
                        // ads can be told apart.
                        loadParams.onShowError(-4001, ironSourceError.getErrorCode(), tag + " | adId = " + adId + " | " + ironSourceError.getErrorMessage());
                    }
                }

                @Override
                public void onInterstitialAdClicked(String adUnit) {
                    AdLog.d("third", "[Ironsource] [插页] 点击，adId：" + adId);
                    loadParams.onClick();
                }
            });
            // The load is started with the current activity, and its result arrives in the
            // listener registered above.
            IronSource.loadISDemandOnlyInterstitial(activity, adId);
        } else {
            AdLog.d("third", "[Ironsource] [插页] 加载失败，adId：" + adId + " code：" + OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getCode()
                    + " message：" + OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getMsg());
            loadParams.onLoadError(OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getCode(), -1, OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getMsg());
        }
    }

    @Override
    public void loadWithBid(String adId, BidResult loadParamsWithBid) {

    }

    @Override
    public boolean show(@Nullable Activity activity) {
        AdLog.d("third", "[Ironsource] [插页] 开始调用show，adId：" + adId);
        // An empty id means load never ran; otherwise IronSource decides whether the ad is ready
        // to show.
        if (!TextUtils.isEmpty(adId) && IronSource.isISDemandOnlyInterstitialReady(adId)) {
            AdLog.d("third", "[Ironsource] [插页] 开始show，adId：" + adId);
            IronSource.showISDemandOnlyInterstitial(adId);
            return true;
        }
        return false;
    }

    /**
     * Removes this adapter's id from the platform's loaded set; does nothing if platform 7 is not
     * an IronAdPlatform.
     */
    public final void clearLoadedAd() {
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(7);
        if (platform instanceof IronAdPlatform) {
            IronAdPlatform ironAdPlatform = (IronAdPlatform) platform;
            ironAdPlatform.removeLoadedAdId(adId);
        }
    }

    @Override
    public void destroy() {
        // Unlike clearLoadedAd, this also unregisters the listener, so the platform no longer
        // holds this adapter's listener for the id.
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(7);
        if (platform instanceof IronAdPlatform) {
            IronAdPlatform ironAdPlatform = (IronAdPlatform) platform;
            ironAdPlatform.removeLoadedAdId(adId);
            ironAdPlatform.removeInterstitialListener(adId);
        }
    }
}
