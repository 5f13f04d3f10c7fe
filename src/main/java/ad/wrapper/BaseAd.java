/*
 * Holds one platform ad for a single request, together with the request id, placement, scene, ad
 * info and UUID, and turns the platform's callbacks into calls on an AdStateListener. Subclasses
 * supply only createAd and their own show method. The constructor calls createAd and binds the
 * request data and expiry onto the result; loadAd later initialises the ad's platform before
 * starting the load. Both listener factories read the listener field when a callback fires, so
 * setListener affects later callbacks. Load results pass through onAdSuccess and onAdFailure, and
 * closes through notifyClosed.
 */
package ad.wrapper;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ads.config.AdPlatformManager;
import app.ads.listener.AdStateListener;
import app.ads.core.base.callback.AdListener;
import app.ads.core.base.callback.AdLoadListener;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.base.event.EventReporter;
import adplatform.base.AdPlatform;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;

import java.util.Map;
import java.util.UUID;

public abstract class BaseAd<T extends ActualAd> {
    /**
     * Read at each callback rather than captured, so it may be swapped with setListener; while it
     * is null, events are dropped.
     */
    public AdStateListener listener;
    /**
     * Every shown subclass returns a new object from createAd, and their show methods call it
     * without a null check.
     */
    public final T ad;
    public UUID uuid;
    public final OptAdInfoInner adInfo;
    public final long requestId;
    /**
     * -1 means no eCPM has been set; getEcpm treats any value below 1e-10 as unset.
     */
    public double ecpm = -1;
    /**
     * Starts false and changes only through setLoaded; onAdSuccess does not touch it.
     */
    public boolean loaded;
    public final String scene;
    public final String placement;

    public long getInstanceId() {
        return adInfo.getInstanceId();
    }

    /**
     * requestId, placement, scene, adInfo and listener are assigned before createAd runs, so
     * createAd and the listeners it builds can use them. uuid is assigned afterwards and is still
     * null inside createAd. adInfo must be non-null, because the expiry step and every shown
     * createAd read it.
     */
    public BaseAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid, AdStateListener listener) {
        loaded = false;
        this.requestId = requestId;
        this.placement = placement;
        this.scene = scene;
        this.adInfo = adInfo;
        this.listener = listener;
        // 创建平台广告对象
        ad = createAd(adInfo);
        if (ad != null) {
            ad.bindAdInfo(requestId, placement, scene, adInfo);
            // The expiry value from adInfo is multiplied by 1000 in long arithmetic, so 30 becomes
            // 30000 with no int overflow.
            ad.setExpireTime(1000L * adInfo.getAdExpiredTime());
        }
        this.uuid = uuid;
    }

    // 创建平台广告对象
    public abstract T createAd(OptAdInfoInner adInfo);

    // 初始化广告相关的回调处理
    public AdListener createAdListener() {
        // Each callback forwards to the state listener. It prefers the info carried by the
        // platform ad (getAdInfoInner) and falls back to this wrapper's adInfo. The callback's ad
        // argument must be non-null because it is dereferenced.
        return new AdListener() {

            // 广告加载成功回调
            @Override
            public void onAdRequestSucceed(int adType, int loadAdCount, String loadedAdKey, ActualAd ad) {
                forwardAdSuccess(BaseAd.this, adType, loadAdCount, ad);
            }

            // 广告加载失败回调
            @Override
            public void onAdRequestFailed(int adType, int loadAdCount, String loadedAdKey,
                                          int errorCode, int platformErrorCode, String msg, ActualAd ad) {
                forwardAdFailure(BaseAd.this, adType, errorCode,  platformErrorCode,  msg);
            }

            // 广告排名回调
            @Override
            public void onAdRanked(int adType, int loadAdCount, String loadAdKey, int isBidding, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    // The isBidding value is passed through unchanged as the last argument of
                    // onAdRanked.
                    listener.onAdRanked(adType, optadinfo, ad, isBidding);
                }
            }

            // 广告点击回调
            @Override
            public void onAdClick(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdClicked(adType, optadinfo, ad);
                }
            }

            // 广告曝光回调
            @Override
            public void onAdImpression(int adType, int loadAdCount, String loadedAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdShown(adType, optadinfo, ad);
                }
            }

            // 广告关闭回调
            @Override
            public void onAdClose(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                // Close events skip the info lookup and go through notifyClosed, which calls
                // onAdClosed with no arguments.
                fireClosed(BaseAd.this);
            }

            // 广告展示失败回调
            @Override
            public void onAdShowFailed(int adType, int loadAdCount, String loadAdKey,
                                       int errorCode, int platformErrorCode, String msg, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdShowFailed(adType, optadinfo, ad, errorCode, platformErrorCode, msg);
                }
            }

            // 广告已准备好回调
            @Override
            public void onAdReady(int adType, String positionId, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdReady(optadinfo, ad);
                }
            }

            // 广告事件回调
            @Override
            public void onAdEvent(AdBidListener bidListener, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdEvent(bidListener, optadinfo, ad);
                }
            }

            // 广告过期回调
            @Override
            public void onAdExpired(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdExpired(adType, optadinfo, ad);
                }
            }
        };
    }

    /**
     * Forwards the same way as createAdListener and adds onAdRefresh; banner ads are built with
     * this listener.
     */
    public AdLoadListener createLoadListener() {
        return new AdLoadListener() {
            // 回调中没有广告对象，使用当前的平台广告对象
            @Override
            public void onAdRefresh(int adType, String loadAdKey) {
                if (listener != null) {
                    // Here ad is the wrapper's own field, not a callback argument, and the info
                    // passed is always this wrapper's adInfo.
                    listener.onAdRefresh(adInfo, ad);
                }
            }

            @Override
            public void onAdRequestSucceed(int adType, int loadAdCount, String loadedAdKey, ActualAd ad) {
                forwardAdSuccess(BaseAd.this, adType, loadAdCount, ad);
            }

            @Override
            public void onAdRequestFailed(int adType, int loadAdCount, String loadedAdKey, int errorCode, int platformErrorCode, String msg, ActualAd ad) {
                forwardAdFailure(BaseAd.this, adType, errorCode,  platformErrorCode,  msg);
            }

            @Override
            public void onAdRanked(int adType, int loadAdCount, String loadAdKey, int rank, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    // rank fills the same slot that createAdListener fills with isBidding.
                    listener.onAdRanked(adType, optadinfo, ad, rank);
                }
            }

            @Override
            public void onAdClick(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdClicked(adType, optadinfo, ad);
                }
            }

            @Override
            public void onAdImpression(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdShown(adType, optadinfo, ad);
                }
            }

            @Override
            public void onAdClose(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                fireClosed(BaseAd.this);
            }

            @Override
            public void onAdShowFailed(int adType, int loadAdCount, String loadAdKey, int errorCode, int platformErrorCode, String msg, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdShowFailed(adType, optadinfo, ad, errorCode, platformErrorCode, msg);
                }
            }

            @Override
            public void onAdReady(final int adType, final String positionId, final ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdReady(optadinfo, ad);
                }
            }

            @Override
            public void onAdEvent(AdBidListener bidListener, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdEvent(bidListener, optadinfo, ad);
                }
            }

            @Override
            public void onAdExpired(int adType, int loadAdCount, String loadAdKey, ActualAd ad) {
                if (listener != null) {
                    OptAdInfoInner optadinfo = adInfo;
                    if (ad.getAdInfoInner() != null) {
                        optadinfo = ad.getAdInfoInner();
                    }
                    listener.onAdExpired(adType, optadinfo, ad);
                }
            }
        };
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    public OptAdInfoInner getAdInfo() {
        return adInfo;
    }

    /**
     * A stored value of at least 1e-10 is returned as is. Otherwise, for example with the default
     * -1 or with 0, the weighted eCPM from adInfo is returned, or 0 when adInfo is null. The
     * fallback value is not written back to ecpm.
     */
    public double getEcpm() {
        double ecpm = this.ecpm;
        if (ecpm < 1e-10) {
            if (adInfo == null) {
                return 0;
            } else {
                ecpm = adInfo.getWeightEcpm();
            }
        }
        return ecpm;
    }

    public String getScene() {
        return scene;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loading takes two asynchronous steps: the ad's platform is looked up by platform id and
     * initialised, and only after init succeeds does the ad start loading with extras. A failed
     * init or an unknown platform calls reportError on the state listener and sends a request
     * report marked false.
     */
    public void loadAd(@NonNull final Map<String, Object> extras) {
        AdPlatform platform = AdPlatformManager.getInstance().getPlatform(adInfo.getPlatformId());
        if (platform != null) {
            platform.init(new InitListener() {
                @Override
                public void onInitSuccess(int platformId) {
                    ad.startLoad(extras);
                }

                @Override
                public void onInitFailure(int platformId, @NonNull InitError initError) {
                    // The framework code -2007 goes in the error-code slot, and the init error's
                    // own code and message fill the sub-code and message.
                    forwardAdFailure(BaseAd.this, adInfo.getAdType(), -2007, initError.getCode(), initError.getMessage());
                    EventReporter.reportRequest(adInfo, 0, false);
                }
            });
        } else if (platform == null) {
            // Unknown platform id: nothing is initialised, and the failure carries sub-code 0
            // because there is no platform error.
            AdLog.d("framework", "loadAd 平台不支持");
            onAdFailure(adInfo.getAdType(), OptAdErrorEnum.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getCode(), 0, OptAdErrorEnum.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getMsg());
            EventReporter.reportRequest(adInfo, 0, false);
        } else {
            onAdFailure(adInfo.getAdType(), OptAdErrorEnum.ERROR_INIT_PLATFORM_APPLICATION.getCode(), 0, OptAdErrorEnum.ERROR_INIT_PLATFORM_APPLICATION.getMsg());
            EventReporter.reportRequest(adInfo, 0, false);
        }
    }

    /**
     * Static bridges that let the anonymous listeners reach the wrapper, passed in as BaseAd.this.
     */
    public static void forwardAdSuccess(BaseAd baseAd, int adType, int loadAdCount, ActualAd ad) {
        baseAd.onAdSuccess(adType, loadAdCount, ad);
    }

    public static AdStateListener getListener(BaseAd baseAd) {
        return baseAd.listener;
    }

    public static void fireClosed(BaseAd baseAd) {
        baseAd.notifyClosed();
    }

    public static void forwardAdFailure(BaseAd baseAd, int adType, int errorCode, int platformErrorCode, String msg) {
        baseAd.onAdFailure(adType,  errorCode, platformErrorCode, msg);
    }

    /**
     * Passes this wrapper's scene and adInfo to onAdRequested, not the ad's own info; nothing
     * happens when listener is null.
     */
    public final void onAdSuccess(int adType, int loadAdCount, ActualAd ad) {
        System.currentTimeMillis();
        if (listener != null) {
            listener.onAdRequested(adType, scene, adInfo, ad);
        }
    }

    /**
     * Appends the wrapper's scene to the error report; dropped when no listener is set.
     */
    public final void onAdFailure(int adType, int errorCode, int errorSubCode, String msg) {
        if (listener != null)
            listener.reportError(adType, errorCode, errorSubCode, msg, scene);
    }

    public final void notifyClosed() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }
    }

    /**
     * Defaults to false and changes only through setBidAd.
     */
    private boolean bidAd;

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public boolean isBidAd() {
        return bidAd;
    }

    public void setBidAd(boolean bidAd) {
        this.bidAd = bidAd;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Returns the same object as the ad field, which is typed as T for the subclasses' show
     * methods.
     */
    public T getAd() {
        return ad;
    }

}
