/*
 * Wraps one app-open ad from a single platform. doLoad checks that the platform finished
 * initialising, looks up its adapter factory, creates an adapter wired to an AdLoadParams callback
 * object and starts either a bid load or a plain load. Every adapter callback is passed to the
 * matching ActualAd hook, so load, show, click, revenue and close events all go through the base
 * class. show is meant to follow a successful load: it starts the show timeout, reports the
 * request, stores the listener and hands the adapter's show call to TaskExecutor. The adapter
 * field is shared by doLoad, show and destroy.
 */
package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.listener.InternalAdListener;
import app.ads.config.AdSdkManager;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;
import sdk.ads.core.util.thread.TaskExecutor;

import java.util.Map;

public class ActualAdAppOpen extends ActualAd {
    /**
     * Style code passed unchanged to the adapter's load and loadWithBid calls; it is not read
     * anywhere else in this class.
     */
    public final int adStyle;
    /**
     * Assigned in doLoad. It is null before a load, after destroy, and when createAppOpen returns
     * null or throws. show reads it inside the executor task, not at call time.
     */
    public AdsAppOpen<?> adapter;

    public ActualAdAppOpen(int platformId, String positionId, int adStyle, InternalAdListener internalListener) {
        super(5, platformId, positionId, internalListener);
        this.adStyle = adStyle;
    }

    @Keep
    @Override
    public void destroy() {
        // Exceptions from the platform's destroy are printed and swallowed, so teardown does not
        // throw to the caller. The field is cleared only if adapter.destroy returns normally.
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
        // Checked before the callback object or adapter exists, so an uninitialised platform fails
        // with code -2004 and nothing is created.
        if(!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
            onLoadFail(-2004, 0, "load AppOpen, platform no init platformId = " + platformId);
            return;
        }

        // Each callback passes its arguments to the enclosing instance's hook and returns. The
        // object keeps no state of its own, so repeated events reach the base class every time.
        AdLoadParams loadParams = new AdLoadParams() {
            @Override
            public void onShowError(int errorCode, int subErrorCode, String errorMsg) { // 开屏广告展示失败 同ActualAd中的onShowFail方法
                ActualAdAppOpen.this.onShowFail(errorCode, subErrorCode, errorMsg);
            }
            @Override
            public void onShowRequest() { // 开屏广告发起展示请求 同ActualAd中的reportShowRequestForce方法
                ActualAdAppOpen.this.reportShowRequestForce();
            }
            @Override
            public void onClick() { // 开屏广告点击  同ActualAd中的onAdClicked方法
                ActualAdAppOpen.this.onAdClicked();
            }

            @Override
            public void onShown() { // 开屏广告展示成功 同ActualAd中的onAdShowSuccess方法
                ActualAdAppOpen.this.onAdShowSuccess();
            }

            @Override
            public void onLoaded() { // 开屏广告请求加载成功  同ActualAd中的onLoadSuccess方法
                ActualAdAppOpen.this.onLoadSuccess();
            }

            @Override
            public void onClosed() { // 开屏广告关闭  同ActualAd中的onAdClose方法
                ActualAdAppOpen.this.onAdClose();
                destroy();
            }

            @Override
            public void onLoadError(int errorCode, int subErrorCode, String errorMsg) { // 开屏广告加载失败   同ActualAd中的onLoadFail方法
                ActualAdAppOpen.this.onLoadFail(errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onPaid(AdBidListener adBidListener) { // 同ActualAd中的onRevenuePaid方法
                ActualAdAppOpen.this.onRevenuePaid(adBidListener);
            }

            @Override
            public void onReward(int rewardAmount) { // 开屏广告奖励  同ActualAd中的onAdReward方法
                ActualAdAppOpen.this.onAdReward(rewardAmount);
            }

            @Override
            public void onRevenue(@Nullable AdBidListener adBidListener) { // 同ActualAd中的reportRevenue方法
                ActualAdAppOpen.this.reportRevenue(adBidListener);
            }

            @Override
            public void onEcpm(double price) { // 同ActualAd中的updateEcpm方法
                ActualAdAppOpen.this.updateEcpm(price);
            }
        };

        AdFactoryBase factory = PlatformRegistry.getFactory(this.platformId);
        if (factory == null) { // 根据广告源查询对应的适配器工厂
            onLoadFail(-2007, 0, "load AppOpen, platform no find platformId = " + platformId);
            return;
        }
        try { // 根据工厂创建适配器,创建广告监听器,原始广告sdk的消息都会通过此广告监听器回传给广告sdk
            adapter = factory.createAppOpen(loadParams);
            adapter.setPlatformId(this.platformId);  // 设置广告源id

            // The choice depends only on bid info. A non-null, non-empty value selects
            // loadWithBid, which gets no args map. A null or empty value takes the plain load, and
            // only that path runs putExtraInfo.
            if (getBidInfo() != null && !getBidInfo().isEmpty()) { // 按竞价方式请求
                adapter.loadWithBid(adStyle, adId, getBidInfo());
            } else {
                args = putExtraInfo(args);  // 放入额外的参数
                adapter.load(adStyle, adId, args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Throwable is caught, so errors as well as exceptions from the factory or adapter end
            // in onLoadFail with code -2006 and the stack text appended. This includes a null
            // adapter failing at setPlatformId.
            onLoadFail(-2006, 0, "load AppOpen exception, platformId = " + platformId + "error : " + ThrowableLogHelper.exception(e));
        }
    }

    /**
     * Returns true when the show was handed to TaskExecutor, not when the ad appeared. If
     * adapter.show later returns false, the failure goes to onShowFail, but the true already
     * returned stays unchanged.
     */
    public boolean show(Activity activity, OptAdShowListener showListener) { // 展示广告, 展示状态通过showListener回调
        startShowTimeout(); // 展示超时计时
        EventReporter.reportShowRequest(getAdInfoInner(), getPositionId()); // 上报广告源展示请求
        // Stored before the checks, so it is already in place when any onShowFail call below runs.
        this.showListener = showListener;

        if (AdSdkManager.getInstance().isPlatformInitSucceed(platformId) && isLoadSuccess() && !checkExpired()) { // 判断是否初始化成功,加载成功,是否过期
            TaskExecutor.getInstance().execute(() -> {
                // The adapter is read when the task runs. If it is null by then, or show returns
                // false, each case reports its own error code.
                if(adapter != null && adapter.show(activity)) { // 调用原始广告sdk的方法来展示广告
                } else { // 展示失败,回调广告展示失败
                    if(adapter == null) {
                        onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
                    } else {
                        onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
                    }
                }
            });
            return true;
        } else { // 不满足展示条件,回调广告展示失败
            // The three conditions are retested in the guard's order, and only the first one that
            // fails is reported. For example, an uninitialised platform reports NOT_INIT even if
            // the ad also never loaded.
            if (!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getMsg());
            } else if (!isLoadSuccess()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getMsg());
            } else if (checkExpired()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getMsg());
            }
        }
        // Reached only from the failure branch, because the dispatch branch has already returned
        // true.
        return false;
    }

}
