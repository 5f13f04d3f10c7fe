/*
 * Base class for one ad instance from one platform, which tracks its load and show life cycle and
 * relays callbacks to the public show listener, the internal listener and the event reporters. A
 * caller binds placement data with bindAdInfo and then calls startLoad. startLoad marks the ad
 * LOAD_PENDING, runs the subclass's doLoad and, if the load is still pending, arms a 20-second
 * timeout. Results come back through onLoadSuccess or onLoadFail, and later through the show,
 * click, close, reward and revenue methods. The status, timestamps and two timeout futures are
 * shared state; the synchronized load callbacks use LOAD_PENDING to pick the listener method, and
 * in mix and mix-lite strategy modes loads, failures and shows are also recorded with BidRequester
 * or AdBidHelper.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import sdk.ads.core.base.listener.InternalAdListener;
import internal.ads.core.base.network.NetworkChecker;
import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.bid.AdBidListener;
import app.revenue.RevenueTracker;
import h.a0.a.bid.BidResult;
import app.tracking.AdCacheStore;
import adsdk.mediation.core.task.BidExecutor;
import ad.frequency.AdBidHelper;
import ad.frequency.BidRequester;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActualAd implements IRenderView {
    /**
     * 广告状态
     */
    public AdStatus status = AdStatus.NOT_LOAD;
    public OptAdShowListener showListener;
    /**
     * Public-facing copy of the ad data, created in the constructor so it is never null and filled
     * from adInfoInner by bindAdInfo; every showListener callback receives it.
     */
    public OptAdInfo adInfo;

    /**
     * 广告真实参数（包括见过竞价结果等）
     */
    public OptAdInfoInner adInfoInner;
    public int adType;
    public int platformId;
    public String adId;
    /**
     * 用于上报数据时使用
     */
    public String positionId;

    /**
     * 广告加载超时任务
     */
    public RunnableScheduledFuture<?> loadTimeoutFuture = null;

    /**
     * Pending 3-second show timeout from startShowTimeout; show success, show failure, refresh and
     * a restart cancel it and set it back to null.
     */
    public RunnableScheduledFuture<?> showTimeoutFuture = null;

    /**
     * Told about load, show, click, close and revenue events; each use is guarded against null.
     */
    public InternalAdListener internalListener;

    /**
     * 用于打印日志时使用
     */
    public String tag;

    /**
     * 加载成功时间
     */
    public long loadSuccessTime = 0;

    /**
     * loadAd调用时刻
     */
    public long loadStartNanos = 0;

    /**
     * loadAd成功时刻
     */
    public long loadSuccessNanos = 0;

    /**
     * 从加载成功到展示成功的时间
     */
    public long showDuration = 0;

    /**
     * showAd成功时刻
     */
    public long showSuccessNanos = 0;

    /**
     * 从展示成功到点击的时间
     */
    public long clickDuration = 0;

    /**
     * 广告过期的总时间，默认20分钟
     */
    public long expireTimeMs = 1200000;

    /**
     * 表示广告强制过期，再次加载成功后恢复
     */
    public boolean forceExpired = false;

    /**
     * 超时时间单位秒
     */
    public final TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Random per instance and passed as this ad's identifier to load, load-fail and show-result
     * records.
     */
    public UUID uuid;
    /**
     * Lets reportShowRequest report at most once per instance; reportShowRequestForce neither
     * reads nor sets it.
     */
    public final AtomicBoolean showRequested = new AtomicBoolean(false);

    /**
     * 广告实例
     *  @param adType   广告类型
     * @param platformId    广告平台
     * @param adId  广告id
     * @param listener  广告相关回调
     */
    public ActualAd(int adType, int platformId, String adId, InternalAdListener listener) {
        // Only adInfo is created here; adInfoInner stays null until bindAdInfo, which is why most
        // methods check it first.
        adInfo = new OptAdInfo();
        this.adType = adType;
        this.platformId = platformId;
        this.adId = adId;
        internalListener = listener;
        uuid = UUID.randomUUID();
    }

    public OptAdInfoInner getAdInfoInner() {
        return adInfoInner;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public BidResult getBidInfo() {
        return adInfoInner != null ? adInfoInner.getBidInfo() : null;
    }

    public OptAdInfo getAdInfo() {
        return adInfo;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * 判断是否过期并销毁广告
     *
     * @return true 广告过期且已销毁 false反之
     */
    public boolean checkExpired() {
        // A never-loaded ad, or one whose load was restarted by startLoad, has loadSuccessTime 0
        // and is never reported expired.
        if (loadSuccessTime <= 0) {
            return false;
        }

        // With the default 1,200,000 ms, an ad loaded at t and checked at t + 1,200,000 ms has a
        // difference equal to expireTimeMs and counts as expired; forceExpired skips the time
        // test.
        boolean effectivelyExpired = forceExpired
                || ((System.currentTimeMillis() - loadSuccessTime) >= expireTimeMs);

        // Expiry and destruction happen together, so a true result means destroy() has already
        // run.
        if (effectivelyExpired) {
            destroy();
        }

        return effectivelyExpired;
    }

    public boolean isLoadSuccess() {
        return status == AdStatus.LOAD_SUCCESS;
    }

    public void onAdShowSuccess() {
        AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        cancelShowTimeout();

        // Load-to-show time in ms from the monotonic clock, e.g. 2,500,000,000 ns elapsed gives
        // 2500; onShowFail later reports this same field.
        showDuration = (System.nanoTime() - loadSuccessNanos) / 1_000_000;
        showSuccessNanos = System.nanoTime();
        if (showListener != null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowSuccess，对外回调成功-----------------");
            showListener.onAdShowSuccess(adInfo);
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowSuccess，对外回调失败-----------------");
        }

        if (adInfoInner != null) {
            EventReporter.reportShowResult(adInfoInner, positionId, showDuration, uuid.toString(), true);
            // Only mix and mix-lite strategy modes record the show for bidding; other modes skip
            // it.
            if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                BidRequester.recordShow(adInfoInner.getPlatformId(), adInfoInner.getAdType(), adInfoInner.getInstanceId(), adInfoInner);
            } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                AdBidHelper.recordShow(adInfoInner);
            }
        }

        if (internalListener != null) {
            internalListener.onShowSuccess(adType, platformId, adId, this);
        }
    }

    public void onAdClicked() {
        AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClicked，类型：" + adType + " 平台：" + platformId + " adId：" + adId);

        // Show-to-click time in ms, measured from showSuccessNanos as set by onAdShowSuccess.
        clickDuration = (System.nanoTime() - showSuccessNanos) / 1_000_000;
        if (showListener != null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClicked，对外回调成功-----------------");
            showListener.onAdClicked(adInfo);
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClicked，对外回调失败-----------------");
        }

        if (internalListener != null) {
            internalListener.onClick(adType, platformId, adId, this);
        }
        EventReporter.reportClick(adInfoInner, positionId, clickDuration);
    }

    public void onAdClose() {
        // Unlike show and click, closing sends no event report; it only notifies the two
        // listeners.
        AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClose，类型：" + adType + " 平台：" + platformId + " adId：" + adId);

        if (showListener != null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClose，对外回调成功-----------------");
            showListener.onAdClose(adInfo);
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdClose，对外回调失败-----------------");
        }

        if (internalListener != null) {
            internalListener.onClose(adType, platformId, adId, this);
        }
    }

    /**
     * Synchronized with onLoadFail, so a success and a failure, including the timeout's failure,
     * cannot interleave their status changes.
     */
    public synchronized void onLoadSuccess() {
        AdLog.d("callback", "[" + tag + "] [中间层] 回调loadAdSuccess，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        // Cancelled first so the 20-second timeout cannot report a failure for a load that has
        // already succeeded.
        cancelLoadTimeout();
        if (adInfoInner != null) {
            // Load time in ms since startLoad set loadStartNanos.
            EventReporter.reportLoadResult(adInfoInner, (System.nanoTime() - loadStartNanos) / 1000000, true);
            if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                BidRequester.recordLoad(adInfoInner.getInstanceId(), adInfoInner.getPlatformId(), adInfoInner.getAdType(), uuid);
            } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                AdBidHelper.recordLoad(adInfoInner, uuid);
            }
        }
        // A fresh load clears any forced expiry and restarts the expiry clock that checkExpired
        // reads.
        forceExpired = false;
        loadSuccessTime = System.currentTimeMillis();
        loadSuccessNanos = System.nanoTime();
        // LOAD_PENDING means startLoad is still waiting, so the pending-success callback is used;
        // any other status, such as a success arriving after the timeout set LOAD_FAILED, goes to
        // onLoadSuccess instead.
        if (status == AdStatus.LOAD_PENDING) {
            status = AdStatus.LOAD_SUCCESS;
            if (internalListener != null) {
                internalListener.onPendingLoadSuccess(adType, platformId, adId, this);
            }
        } else {
            status = AdStatus.LOAD_SUCCESS;
            if (internalListener != null) {
                internalListener.onLoadSuccess(adType, platformId, adId, this);
            }
        }
    }

    /**
     * 展示创意
     */
    public synchronized void onAdImpression() {
        // Only reports the impression event, and only once adInfoInner is bound.
        if (adInfoInner != null) {
            EventReporter.reportImpression(adInfoInner);
        }
        long totalCost = System.nanoTime();
    }

    /**
     * 刷新广告
     */
    public synchronized void refreshAd() {
        // A refresh ends the current show timeout; only render show listeners receive onAdRefresh.
        cancelShowTimeout();

        if (showListener instanceof OptAdRenderShowListener) {
            ((OptAdRenderShowListener) showListener).onAdRefresh(adInfo);
        }
        if (adInfoInner != null) {
            EventReporter.reportRefresh(adInfoInner, positionId);
        }

        long totalCost = System.nanoTime();
    }

    public void onLoadStart() {
        if (internalListener != null) {
            internalListener.onLoadStart(platformId, adId, this);
        }
    }

    public void startShowTimeout() {
        cancelShowTimeout();

        // If nothing cancels it within 3 seconds (timeUnit is seconds), the show is reported
        // failed with the time-out error through onShowFail.
        showTimeoutFuture = BidExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getMsg());
            }
        }, 3, timeUnit);

    }

    public void reportShowRequest() {
        // Platform 22 sends no show request through this path; only reportShowRequestForce sends
        // one for it.
        if (platformId == 22) {
            return;
        }

        // compareAndSet lets only the first caller through, so repeated or concurrent calls report
        // nothing more.
        if (showRequested.compareAndSet(false, true)) {
            // The event report goes out before the null check, so only the bid request below
            // depends on adInfoInner.
            EventReporter.reportShowRequest(adInfoInner);

            if (adInfoInner == null) {
                return;
            }

            if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                BidRequester.requestShow(tag, adInfoInner);
            } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                AdBidHelper.requestShow(tag, adInfoInner);
            }
        }
    }

    /**
     * Same reporting as reportShowRequest but without the platform skip or the once-only flag, and
     * it leaves that flag unset.
     */
    public void reportShowRequestForce() {
        EventReporter.reportShowRequest(adInfoInner);

        if (adInfoInner == null) {
            return;
        }

        if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
            BidRequester.requestShow(tag, adInfoInner);
        } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
            AdBidHelper.requestShow(tag, adInfoInner);
        }
    }

    public final void cancelShowTimeout() {
        if (showTimeoutFuture != null) {
            BidExecutor.cancel(showTimeoutFuture);
        }
        // The field is always cleared, so a second call does nothing.
        showTimeoutFuture = null;
    }

    /**
     * 设置过期时间
     *
     * @param time 过期时间
     */
    public void setExpireTime(long time) {
        // Values below 59,000 ms are ignored and the current expiry stays, e.g. 30,000 keeps the
        // default 1,200,000.
        if (time >= 59000) {
            expireTimeMs = time;
        }
        // Type 5 on platform 4 always gets 230 minutes (13,800,000 ms), overriding whatever time
        // was passed.
        if (adType == 5 && platformId == 4) {
            expireTimeMs = 230 * 60 * 1000;
        }
    }

    /**
     * Requires bindAdInfo first, because adInfoInner is read here without a null check.
     */
    public void startLoad(@NonNull Map<String, Object> localExtras) {
        // Zeroing loadSuccessTime makes checkExpired return false while this load runs.
        loadSuccessTime = 0;
        loadStartNanos = System.nanoTime();

        adInfo.setEcpm(adInfoInner.getRealEcpm());
        // Set before doLoad, so a success or failure reported synchronously inside doLoad still
        // finds a pending load.
        status = AdStatus.LOAD_PENDING;

        // With no network the load fails at once through onLoadFail, which finds LOAD_PENDING and
        // calls onPendingLoadFail; doLoad is never called.
        if (!NetworkChecker.isNetworkAvailable()) {
            onLoadFail(OptAdErrorEnum.ERROR_NO_NETWORK.getCode(), 0, OptAdErrorEnum.ERROR_NO_NETWORK.getMsg());
            return;
        }

        doLoad(localExtras);

        // If doLoad already finished synchronously the status is no longer pending, so neither the
        // show request nor the timeout is set up.
        if (status == AdStatus.LOAD_PENDING) {
            // 仍在加载中时上报展示请求
            reportShowRequest();

            loadTimeoutFuture = BidExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // The status is checked again when the timer fires, so a load that finished in
                    // time is left alone; onLoadFail checks it once more under its lock.
                    if (getStatus(ActualAd.this) == AdStatus.LOAD_PENDING) {
                        //如果加载超时了,改变状态并向上层回调
                        onLoadFail(OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getMsg());
                    }
                }
            }, 20, timeUnit);
        }
    }

    public static AdStatus getStatus(ActualAd ad) {
        return ad.status;
    }

    /**
     * Called by startLoad only after the network check passes, with the status already
     * LOAD_PENDING.
     */
    public abstract void doLoad(@NonNull Map<String, Object> localExtras);

    /**
     * 函数名不可混淆不被删
     */
    @Override
    @Keep
    public abstract void destroy();

    public final void cancelLoadTimeout() {
        if (loadTimeoutFuture != null) {
            BidExecutor.cancel(loadTimeoutFuture);
        }
        loadTimeoutFuture = null;
    }

    public synchronized void onLoadFail(int errorCode, int thirdCode, String errorMsg) {
        if (adInfoInner == null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调loadAdFail，类型：" + adType + " 平台：" + platformId + " adId：" + adId + " errorCode：" + errorCode + " thirdCode：" + thirdCode + "errorMsg：" + errorMsg);
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调loadAdFail" + " | instanceId : "
                    + adInfoInner.getInstanceId() + " | adId : " + adInfoInner.getAdId() + " | 平台 : "
                    + adInfoInner.getPlatformId() + " | 类型 : " + adInfoInner.getAdType()
                    + " | errorCode : " + errorCode + " | thirdCode : " + thirdCode + " | errorMsg : " + errorMsg);
        }

        // Only error code -1001 is reported as a load result and recorded for bidding; other codes
        // go straight to the status check.
        if (errorCode == -1001) {
            EventReporter.reportLoadResult(adInfoInner, (System.nanoTime() - loadStartNanos) / 1_000_000, false);
            // Platforms other than 7 record every such failure; platform 7 records it only for ad
            // type 2 with third-party code 1037.
            if (getPlatformId() != 7) {
                if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    BidRequester.recordLoadFail(adInfoInner.getInstanceId(), uuid);
                } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                    AdBidHelper.recordLoadFail(adInfoInner, uuid);
                }
            } else if (getAdType() == 2 &&
                  thirdCode == 1037) {
                if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    BidRequester.recordLoadFail(adInfoInner.getInstanceId(), uuid);
                } else if (adInfoInner.getPlacementStrategyMode() == ControllerData.STRATEGY_MODE_MIX_LITE) {
                    AdBidHelper.recordLoadFail(adInfoInner, uuid);
                }
            }
        }
        // Only a pending load moves to LOAD_FAILED and notifies the listener, so a second failure,
        // or one after a success or a timeout, is not passed upward.
        if (status == AdStatus.LOAD_PENDING) {
            //只有pending状态才允许向上层回调
            cancelLoadTimeout();
            status = AdStatus.LOAD_FAILED;

            if (internalListener != null) {
                internalListener.onPendingLoadFail(adType, platformId, adId, errorCode, thirdCode, errorMsg, this);
            }
        }
    }

    public void onRevenuePaid(AdBidListener bid) {
        // A null bid is ignored entirely.
        if (bid != null) {
            // Only platform 4 sends a revenue event here, while the internal listener is told
            // about any non-null bid.
            if (adInfoInner != null && adInfoInner.getPlatformId() == 4) {
                EventReporter.reportRevenue(adInfoInner, positionId, uuid.toString(), bid.getEcpm());
            }

            if (internalListener != null) {
                internalListener.onRevenue(bid, this);
            }

            if (adInfoInner != null) {
                // Caches the bid's eCPM under this instance id.
                AdCacheStore.setAdmobPrice(adInfoInner.getInstanceId(), bid.getEcpm());
            }
        }
    }

    public void onShowFail(int errorCode, int thirdCode, String errorMessage) {
        AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowFailed，类型：" + adType + " 平台：" + platformId + " adId：" + adId + " errorCode：" + errorCode + " thirdCode：" + thirdCode + " errorMsg：" + errorMessage);
        cancelShowTimeout();

        if (adInfoInner != null) {
            // Reports the showDuration left by an earlier onAdShowSuccess, or 0 if none ran.
            EventReporter.reportShowResult(adInfoInner, positionId, showDuration, uuid.toString(), false);
        }
        if (showListener != null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowFailed，对外回调成功-----------------");
            showListener.onAdShowFailed(adInfo, new OptAdError(errorCode, thirdCode, errorMessage));
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdShowFailed，对外回调失败-----------------");
        }

        if (internalListener != null) {
            internalListener.onShowFail(adType, platformId, adId, errorCode, thirdCode, errorMessage, this);
        }
    }

    public void onAdReward(int rewardAmount) {
        AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdReward，类型：" + adType + " 平台：" + platformId + " adId：" + adId);
        if (showListener != null) {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdReward，对外回调成功-----------------");
            showListener.onAdReward(adInfo, rewardAmount);
        } else {
            AdLog.d("callback", "[" + tag + "] [中间层] 回调onAdReward，对外回调失败-----------------");
        }
        // Rewards reach the show listener and the event report only; the internal listener is not
        // told.
        if (adInfoInner != null) {
            EventReporter.reportReward(adInfoInner, this.positionId, rewardAmount);
        }
    }

    public void updateEcpm(double ecpm) {
        // Does nothing until bindAdInfo has set adInfoInner; after that both copies get the new
        // eCPM with precision 1.
        if (adInfoInner != null) {
            adInfoInner.setEcpm(ecpm);
            adInfoInner.setPrecision(1);
            adInfo.setEcpm(ecpm);
            adInfo.setPrecision(1);
        }
    }

    public void reportRevenue(@Nullable AdBidListener bid) {
        // A bid with a positive eCPM is tracked as given, tagged with the placement ad type when
        // adInfoInner is known.
        if (bid != null && bid.getEcpm() > 0) {
            if (adInfoInner != null) {
                bid.setPlacementAdType(adInfoInner.getPlacementAdType());
            }

            RevenueTracker.trackRevenue(bid);
        } else {
            // Otherwise a bid is built from adInfoInner's real eCPM and precision in USD, unless
            // bid info exists, whose price and currency take over with precision 1; with no
            // adInfoInner nothing is tracked.
            if (adInfoInner != null) {
                double ecpm = adInfoInner.getRealEcpm();
                int precision = adInfoInner.getPrecision();
                String currency = "USD";

                if (adInfoInner.getBidInfo() != null) {
                    ecpm = adInfoInner.getBidInfo().getPrice();
                    currency = adInfoInner.getBidInfo().getCurrency();
                    precision = 1;
                }

                AdBidListener newBid = new AdBidListener(ecpm, currency, precision, "", adInfoInner.getAdType());
                newBid.setPlacementAdType(adInfoInner.getPlacementAdType());

                RevenueTracker.trackRevenue(newBid);
            }
        }
    }

    public void bindAdInfo(long cacheExpireTime, String positionId, String placementId, OptAdInfoInner adInfoInner) {
        // The placement id becomes the tag printed in every callback log line.
        this.tag = placementId;
        this.adInfoInner = adInfoInner;
        adInfo.setValueFromInner(adInfoInner);
    }

    @NonNull
    public Map<String, Object> putExtraInfo(@NonNull Map<String, Object> localExtras) {
        // Adds platform-specific entries to the caller's map and returns that same map.
        OptAdInfoInner adInfoInner = getAdInfoInner();
        if (adInfoInner != null) {
            int platformId = adInfoInner.getPlatformId();
            // Platform 20 gets the floor CPM as a string, platforms 6 and 19 get the whole
            // adInfoInner object, and other platforms add nothing.
            if (platformId == 20) {
                localExtras.put("arg_cpm_for_floor", String.valueOf(adInfoInner.getCpmValueForFloor()));
            } else if (platformId == 6 || platformId == 19) {
                localExtras.put("arg_ad_data_info", adInfoInner);
            }
        }
        return localExtras;
    }

    public void setPositionId(String positionId) {
        // Keeps positionId and adInfo's copy in step; assigning the field directly would leave
        // adInfo with the old value.
        this.positionId = positionId;
        this.adInfo.setPositionId(positionId);
    }
}
