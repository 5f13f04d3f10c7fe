/*
 * Loads an IronSource banner into a layout created for the current activity, and show() later
 * moves that layout into the container it is given. load() picks the size and attaches a listener
 * that forwards load, show, click and close events to loadParams. It then stores the layout in
 * bannerLayout and starts loading; show() and destroy() both act on that stored layout. Without a
 * current activity no layout is built and a load error is reported at once.
 */
package ads.ironsource;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import app.config.AppContext;

import java.util.Map;

/**
 * IronSource banner ad adapter.
 */
public class IronSourceBanner extends AdsBanner<IronSourceBannerLayout> {

    /**
     * Set by load before loading starts, so show can attach it even before onBannerAdLoaded fires.
     */
    public IronSourceBannerLayout bannerLayout;

    /**
     * Ad id kept for log lines across load, show and the listener callbacks.
     */
    public String adId = "";

    public IronSourceBanner(AdLoadParams loadParams) {
        super(loadParams);
    }

    @Override
    public void load(String adId, int pSize, Map<String, Object> extras) {
        this.adId = adId;
        AdLog.d("third", "[Ironsource] [Banner] 开始加载，adId：" + adId);
        // Banners are created against an Activity, so load fails when none is available.
        Activity activity = AppContext.getInstance().getActivity();
        if (activity != null) {
            IronSourceBannerLayout banner;
            // 1001: standard banner, 1002: medium rectangle
            if (pSize == 1001) {
                banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
            } else if (pSize == 1002) {
                banner = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
            } else {
                // Any other size value, such as 0, falls back to the standard banner.
                banner = IronSource.createBanner(activity, ISBannerSize.BANNER);
            }
            // Final copy for the anonymous listener, which makes the layout visible once the
            // banner loads.
            final IronSourceBannerLayout bannerView = banner;
            banner.setBannerListener(new BannerListener() {

                @Override
                public void onBannerAdScreenPresented() {
                    // The screen-presented callback reports the show.
                    AdLog.d("third", "[Ironsource] [Banner] show成功，adId：" + adId);
                    loadParams.onShown();
                }

                @Override
                public void onBannerAdLoaded() {
                    AdLog.d("third", "[Ironsource] [Banner] 加载成功，adId：" + adId);
                    bannerView.setVisibility(View.VISIBLE);
                    loadParams.onLoaded();
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    AdLog.d("third", "[Ironsource] [Banner] 加载失败，adId：" + adId + " code：" + ironSourceError.getErrorCode()
                            + " message：" + ironSourceError.getErrorMessage());
                    // -1001 is passed as the adapter-level code, with IronSource's own error code
                    // as the platform code.
                    loadParams.onLoadError(-1001, ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                }

                @Override
                public void onBannerAdClicked() {
                    AdLog.d("third", "[Ironsource] [Banner] 点击，adId：" + adId);
                    loadParams.onClick();
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    AdLog.d("third", "[Ironsource] [Banner] 关闭，adId：" + adId);
                    loadParams.onClosed();
                }

                @Override
                public void onBannerAdLeftApplication() {

                }
            });
            // The field is assigned before loadBanner, so the stored layout is the one being
            // loaded.
            bannerLayout = banner;
            IronSource.loadBanner(bannerLayout);
        } else {
            AdLog.d("third", "[Ironsource] [Banner] 加载失败，adId：" + adId + " code：" + OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getCode()
                    + " message：" + OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getMsg());
            // No IronSource error exists here, so -1 is passed as the platform code.
            loadParams.onLoadError(OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getCode(), -1, OptAdErrorEnum.ERROR_LOAD_CONTEXT_MUST_ACTIVITY.getMsg());
        }
    }

    @Override
    public void loadWithBid(String adId, int size, BidResult loadParamsWithBid, Map<String, Object> extras) {

    }

    @Override
    public boolean show(ViewGroup container) {
        AdLog.d("third", "[Ironsource] [Banner] 开始调用show，adId：" + adId);
        if (bannerLayout != null) {
            AdLog.d("third", "[Ironsource] [Banner] 开始show，adId：" + adId);
            // Clearing the container first keeps a single banner in it when show is called
            // repeatedly.
            container.removeAllViews();
            container.addView(bannerLayout);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        if (bannerLayout != null) {
            // Only a layout created by load is destroyed; calling destroy before load does
            // nothing.
            IronSource.destroyBanner(bannerLayout);
        }
    }
}
