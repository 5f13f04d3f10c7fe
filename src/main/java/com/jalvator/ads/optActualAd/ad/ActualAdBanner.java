/*
 * Wraps one banner ad whose adapter may load and show repeatedly as it refreshes. Its callback
 * object counts loads, failures and shows so that only the first of each becomes the one-time
 * base-class event, and later ones become impression or refresh events. doLoad checks platform
 * init, finds the factory, copies the banner style from the ad info into args, creates the adapter
 * and starts a bid or plain load. show posts the view insertion to the main thread through handler
 * and returns this whatever the outcome, so failures are reported only through onShowFail.
 */
package com.jalvator.ads.optActualAd.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.base.event.EventReporter;
import sdk.ads.core.base.listener.BannerRefreshListener;
import sdk.ads.core.base.listener.InternalAdListener;
import app.ads.config.AdSdkManager;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;

import java.util.Map;

public class ActualAdBanner extends ActualAd {
    /**
     * Decides the ad type handed to ActualAd at construction, and is later passed to both adapter
     * load calls.
     */
    public final int adStyle;
    public AdsBanner<?> adapter;
    public Handler handler = new Handler(Looper.getMainLooper()); // 广告展示切换主线程

    /**
     * Example: adStyle 1002 reaches super as type 8, while 1001 or any other value gives type 1.
     */
    public ActualAdBanner(int platformId, String positionId, int adStyle, InternalAdListener internalListener) {
        // 按banner样式决定广告类型
        super(adStyle == 1002 ? 8 : 1,
                platformId,
                positionId,
                internalListener);
        this.adStyle = adStyle;
    }

    @Keep
    @Override
    public void destroy() {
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
        if(!AdSdkManager.getInstance().isPlatformInitSucceed(platformId)) {
            onLoadFail(-2004, 0, "load banner, platform no init platformId = " + platformId);
            return;
        }

        // Each doLoad builds a new object, so the three counters start from zero for every load
        // request and persist only across callbacks from that one adapter.
        AdLoadParams loadParams = new AdLoadParams() {
            public int successCount = 0; // 广告加载成功的次数
            public int failCount = 0; // 广告加载失败的次数
            public int showCount = 0; // 广告展示的次数
            @Override
            public void onShowError(int errorCode, int subErrorCode, String errorMsg) { // 广告展示失败
                ActualAdBanner.this.onShowFail(errorCode, subErrorCode, errorMsg);
            }
            @Override
            public void onShowRequest() { // 广告展示请求
                ActualAdBanner.this.reportShowRequestForce();
            }
            @Override
            public void onClick() { // 广告点击
                ActualAdBanner.this.onAdClicked();
            }
            @Override
            public void onShown() { // 广告展示成功
                if (showCount == 0) { // 首次展示
                    ActualAdBanner.this.onAdShowSuccess();
                } else {
                    // Every show after the first is treated as a refresh. refreshAd runs first,
                    // and then the optional listener notice below reports the platform and ad id.
                    ActualAdBanner.this.refreshAd();
                    // 再次展示时通知内部监听器刷新
                    if (ActualAdBanner.this.internalListener instanceof BannerRefreshListener) {
                        ((BannerRefreshListener) ActualAdBanner.this.internalListener).onBannerRefresh(ActualAdBanner.this.platformId, ActualAdBanner.this.adId);
                    }
                }
                // Incremented after the branch, so the first call sees 0. Three calls produce show
                // success, refresh, refresh.
                showCount++;
            }
            @Override
            public void onLoaded() { // 加载成功, 首次回调则回调广告加载成功,之后回调onAdImpression
                // An earlier failure also counts. The sequence error, loaded, loaded gives
                // onLoadFail, onAdImpression, onAdImpression, and never onLoadSuccess.
                if (successCount == 0 && failCount == 0) {
                    ActualAdBanner.this.onLoadSuccess();
                } else {
                    ActualAdBanner.this.onAdImpression();
                }
                successCount++;
            }
            @Override
            public void onClosed() { // 广告关闭
                ActualAdBanner.this.onAdClose();
            }
            @Override
            public void onLoadError(int errorCode, int subErrorCode, String errorMsg) { // 广告加载失败,第一次广告加载失败,则回调加载失败,后面的加载失败不回调
                // Only the very first result of either kind is reported. An error after any
                // success or earlier error only increments failCount.
                if (successCount == 0 && failCount == 0) {
                    ActualAdBanner.this.onLoadFail(errorCode, subErrorCode, errorMsg);
                    // Only when error -1001 is that first result is destroy() also called; other
                    // codes leave everything in place.
                    if (errorCode == -1001) {
                        destroy();
                    }
                }
                failCount++;
            }
            @Override
            public void onReward(int rewardAmount) { // 广告奖励
                ActualAdBanner.this.onAdReward(rewardAmount);
            }
            @Override
            public void onRevenue(@Nullable AdBidListener adBidListener) {
                ActualAdBanner.this.reportRevenue(adBidListener);
            }
            @Override
            public void onEcpm(double price) { // 广告ecpm通知
                ActualAdBanner.this.updateEcpm(price);
            }

            @Override
            public void onPaid(AdBidListener adBidListener) { // 广告竞价回调
                ActualAdBanner.this.onRevenuePaid(adBidListener);
            }
        };

        AdFactoryBase factory = PlatformRegistry.getFactory(this.platformId);
        if (factory == null) {
            onLoadFail(-2007, 0, "load banner, platform no find platformId = " + platformId);
            return;
        }
        try { // 根据工厂创建适配器,创建广告监听器
            OptAdInfoInner inner = getAdInfoInner();
            // When ad info exists, the banner style is written into the map passed in, before
            // either load path runs. A map that rejects put fails the load through the catch
            // below.
            if (inner != null) {
                args.put("arg_ad_banner_style", inner.getAdStyle());
            }
            adapter = factory.createBanner(loadParams);
            adapter.setPlatformId(this.platformId); // 设置广告源id

            // This loadWithBid also receives args, so bid loads get the style added above.
            // putExtraInfo is still applied only on the plain path.
            if (getBidInfo() != null && !getBidInfo().isEmpty()) { // 按竞价方式请求
                adapter.loadWithBid(adId, adStyle, getBidInfo(), args);
            } else {
                args = putExtraInfo(args); // 放入额外的参数
                adapter.load(adId, adStyle, args);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onLoadFail(-2006, 0, "load banner exception, platformId = " + platformId + "error : " + ThrowableLogHelper.exception(e));
        }
    }

    /**
     * Performs no platform-init, load-state or expiry check and starts no show timeout. Only a
     * null adapter fails at once, and the returned this does not signal success.
     */
    public ActualAdBanner show(final ViewGroup container, int bgColor, OptAdShowListener showListener) { // 展示广告, 展示状态通过showListener回调
        EventReporter.reportShowRequest(getAdInfoInner(), getPositionId()); // 上报广告源展示请求事件
        this.showListener = showListener;

        if (adapter != null) {
            handler.post(new Runnable() { // 在主线程展示
                @Override
                public void run() {
                    try {
                        container.setBackgroundColor(bgColor); // 设置广告位的背景颜色
                        // The field is read when the posted task runs, so a destroy between post
                        // and run leaves it null. The resulting exception is caught below.
                        if(!ActualAdBanner.this.adapter.show(container)) { // 调用原始广告sdk的方法来展示广告
                            ActualAdBanner.this.onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
                        }

                    } catch (Exception e) {
                        // Any exception, from setBackgroundColor or from the adapter, maps to
                        // NOT_AVAILABLE with the enum's message, not the exception's.
                        ActualAdBanner.this.onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_AVAILABLE.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_AVAILABLE.getMsg());
                    }
                }
            });

        } else { // 展示失败,回调广告展示失败
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
        }
        return this;
    }
}
