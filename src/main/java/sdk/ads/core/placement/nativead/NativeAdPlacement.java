/*
 * Per-placement facade for native ads. Loading, extras, the completion check and removal go
 * through the native manager singleton, while rendering, ad info and status read the shared
 * AdPool. renderView keeps the ad it takes in currentAd until destroy releases it.
 */
package sdk.ads.core.placement.nativead;

import android.view.ViewGroup;

import com.jalvator.ads.optActualAd.ad.ActualAdNative;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import adsdk.mediation.core.base.event.EventReporter;
import ad.wrapper.BaseAd;
import ad.wrapper.NativeAd;

/**
 * Native ad placemeny logical controller.
 */
public class NativeAdPlacement {
    public String placementId;
    /**
     * Holds the ad last taken by renderView. It is null after a render with no ad or after
     * destroy.
     */
    public NativeAd currentAd;

    public NativeAdPlacement(String placementId) {
        this.placementId = placementId;
    }

    public void load(boolean isAuto, OptAdLoadListener loadListener) {
        NativeAdManager.getInstance().loadAd(placementId, isAuto, loadListener);
    }

    public OptAdInfo getAdInfo(String eventSpecifyPlacement) {
        // 3 is the ad type code used for native ads
        EventReporter.reportAdInfoRequest(placementId, 3, eventSpecifyPlacement);

        BaseAd ad = AdPool.getInstance().getAd(placementId);
        // A missing entry or an entry with a null wrapped ad is reported as an unsuccessful lookup
        // and yields null.
        if (ad == null || ad.getAd() == null) {
            EventReporter.reportAdInfoResult(placementId, 3, eventSpecifyPlacement, false);
            return null;
        }

        EventReporter.reportAdInfoResult(placementId, 3, eventSpecifyPlacement, true);
        // Assumes this placement's pool entry wraps an ActualAdNative; otherwise the cast throws.
        return ((ActualAdNative) ad.getAd()).getAdInfo();
    }

    public void setContentUrl(String url) {
        // Stored on the loader under the key "arg_ad_content_url" once config is ready.
        NativeAdManager.getInstance().setAdExtra(placementId, "arg_ad_content_url", url);
    }

    public void reportEvent(String eventSpecifyPlacement) {
        EventReporter.reportPlacementEvent(placementId, eventSpecifyPlacement, 3);
    }

    public IRenderView renderView(ViewGroup container, String viewName, int tmplId, OptAdRenderShowListener showListener) {
        // currentAd is assigned before the null check, so a render with no ad clears the previous
        // reference.
        currentAd = (NativeAd) AdPool.getInstance().getAd(placementId);
        if (currentAd == null) {
            if (showListener != null) {
                showListener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(), 0,
                                OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
                // The listener is first told the show failed and is then registered with the pool
                // for this placement. Both steps run only when it is non-null.
                AdPool.getInstance().addShowListener(placementId, showListener);
            }
            return null;
        }

        IRenderView renderView = currentAd.showNative(container, viewName, tmplId, showListener);
        // The ad is removed from the pool once showNative returns, so currentAd is its remaining
        // holder here.
        AdPool.getInstance().removeAd(currentAd);

        return renderView;
    }

    public void remove() {
        NativeAdManager.getInstance().stopAndRemove(placementId);
    }

    public boolean isLoadComplete() {
        return NativeAdManager.getInstance().isAdLoadComplete(placementId);
    }

    public void destroy() {
        NativeAdManager.getInstance().destroyAd(placementId);

        // Runs after the manager has dropped the loader, and releases the underlying ad of the
        // last rendered ad.
        if (currentAd != null && currentAd.getAd() != null) {
            currentAd.getAd().destroy();
        }
        currentAd = null;
    }

    public int getStatus(String eventSpecifyPlacement) {
        // Status comes from the pool for this placement.
        return AdPool.getInstance().getStatus(placementId);
    }
}
