/*
 * doLoad checks platform init, finds the factory, builds the adapter with the callbacks from
 * createListener and starts a bid or plain load. All adapter events come back through those
 * callbacks to the ActualAd hooks. show does no init, load or expiry check and starts no show
 * timeout. It posts the render to the main thread and returns this, so render failures are
 * reported only through onShowFail. The adapter field is shared by doLoad, show and destroy.
 */
package com.jalvator.ads.optActualAd.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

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
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;
import sdk.ads.core.platform.render.NativeAdRenderer;

import java.util.Map;

/**
 * Native ad wrapper. It uses NativeAdLoadParams, which also carries a load-start callback. Unlike
 * interstitial and rewarded, the adapter is kept after close, and rendering goes through
 * NativeAdRenderer.
 */
public class ActualAdNative extends ActualAd {
    /**
     * Written by doLoad and cleared by destroy. show checks it once at call time and reads it
     * again inside the posted task.
     */
    public AdInstance<?> adapter;
    /**
     * Bound to the main looper, so rendering into the caller's container runs on the UI thread.
     */
    public Handler handler =  new Handler(Looper.getMainLooper());

    public ActualAdNative(int platformId, String positionId, InternalAdListener internalListener) {
        super(3, platformId, positionId, internalListener);
    }

    @Keep
    @Override
    public void destroy() {
        // A throwing platform destroy is printed and ignored, and the field is then left
        // unchanged.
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
        // Fails with -2004 before the factory is looked up, so an uninitialised platform never
        // gets an adapter.
        if(!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
            onLoadFail(-2004, 0, "load native, platform no init platformId = " + platformId);
            return;
        }

        AdFactoryBase factory = PlatformRegistry.getFactory(this.platformId);
        if (factory == null) {
            onLoadFail(-2007, 0, "load native, platform no find platformId = " + platformId);
            return;
        }

        // A null adapter from the factory is reported with the same code and message as a missing
        // factory.
        adapter = factory.createNative(createListener());
        if(adapter == null) {
            onLoadFail(-2007, 0, "load native, platform no find platformId = " + platformId);
            return;
        }
        try {
            adapter.setPlatformId(platformId);

            // Bid loads receive no args. putExtraInfo is applied only on the plain path, and its
            // result replaces the local args.
            if (getBidInfo() != null && !getBidInfo().isEmpty()) {
                adapter.loadWithBid(adId, getBidInfo());
            } else {
                args = putExtraInfo(args);
                adapter.load(adId, args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Throwable from setPlatformId or either load call becomes a -2006 load failure with
            // the stack text appended.
            onLoadFail(-2006, 0, "load native exception, platformId = " + platformId + "error : " + ThrowableLogHelper.exception(e));
        }
    }

    /**
     * Each call returns a new object with no state. Every method passes its arguments to the
     * ActualAd hook with the matching meaning.
     */
    public final NativeAdLoadParams createListener() {
        return new NativeAdLoadParams() {
            @Override
            public void onShowError(int errorCode, int subErrorCode, String errorMsg) {
                ActualAdNative.this.onShowFail(errorCode, subErrorCode, errorMsg);
            }
            @Override
            public void onShowRequest() {
                ActualAdNative.this.reportShowRequestForce();
            }
            @Override
            public void onClick() {
                ActualAdNative.this.onAdClicked();
            }

            @Override
            public void onLoadStarted() {
                ActualAdNative.this.onLoadStart();
            }

            @Override
            public void onShown() {
                ActualAdNative.this.onAdShowSuccess();
            }

            @Override
            public void onLoaded() {
                ActualAdNative.this.onLoadSuccess();
            }

            @Override
            public void onClosed() {
                ActualAdNative.this.onAdClose();
            }

            @Override
            public void onLoadError(int errorCode, int subErrorCode, String errorMsg) {
                ActualAdNative.this.onLoadFail(errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onReward(int rewardAmount) {
                ActualAdNative.this.onAdReward(rewardAmount);
            }

            @Override
            public void onPaid(AdBidListener adBidListener) {
                ActualAdNative.this.onRevenuePaid(adBidListener);
            }

            @Override
            public void onRevenue(@Nullable AdBidListener adBidListener) {
                ActualAdNative.this.reportRevenue(adBidListener);
            }

            @Override
            public void onEcpm(double price) {
                ActualAdNative.this.updateEcpm(price);
            }
        };
    }

    /**
     * layoutId goes unchanged to NativeAdRenderer.render together with the current adapter and the
     * container.
     */
    public ActualAdNative show(final ViewGroup container, final int layoutId, OptAdShowListener showListener) {
        EventReporter.reportShowRequest(getAdInfoInner(), getPositionId());
        this.showListener = showListener;

        if (adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A false result from render becomes CALL_SHOW_ERROR. The adapter is
                            // read from the field when the task runs, not when show was called.
                            if (!NativeAdRenderer.render(ActualAdNative.this.adapter, container, layoutId)) {
                                ActualAdNative.this.onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
                            }
                        } catch (Exception e) {
                            // Unlike the banner path, the exception's own message is reported
                            // instead of the enum text, and that message may be null.
                            ActualAdNative.this.onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_AVAILABLE.getCode(), 0, e.getMessage());
                        }
                    }
                });
        } else {
            // A null adapter fails at once, before anything is posted, and this is still returned.
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
        }
        return this;
    }
}
