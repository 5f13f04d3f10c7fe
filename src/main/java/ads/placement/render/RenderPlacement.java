/*
 * Wraps one render placement id. Loading and readiness go through the RenderManager singleton,
 * while show and getAdInfo use ads held in RenderCache. show takes the cached adaptive ad, draws
 * it into the given container with a background color and layout, and removes it from the cache.
 * With no ad, it reports failure and registers the listener with RenderCache. Events use placement
 * type code 7.
 */
package ads.placement.render;

import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import ad.wrapper.AdaptiveAd;
import app.config.UiColors;
import adsdk.mediation.core.base.event.EventReporter;

public class RenderPlacement {
    public String placementId;

    /**
     * Set on each show to what RenderCache returned, null included. destroy releases it.
     */
    public AdaptiveAd renderAd;

    public RenderPlacement(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Only hands off to the manager, which calls the listener later from the fetchConfig callback.
     */
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        RenderManager.getInstance().loadAd(placementId, autoLoad, listener);
    }

    public void reportEvent(String entryData) {
        EventReporter.reportPlacementEvent(placementId, entryData, 7);
    }

    /**
     * Stops and removes only the manager's loader. Cached ads stay in RenderCache.
     */
    public void stopAutoLoad(){
        RenderManager.getInstance().stopAndRemove(placementId);
    }

    /**
     * Same as show, with UiColors.defaultBackgroundColor as the background.
     */
    public IRenderView showRender(@NonNull ViewGroup containerView,
                                  String entryData,
                                  @LayoutRes int renderViewLayoutId,
                                  @Nullable OptAdRenderShowListener listener) {
        return show(containerView, entryData, UiColors.defaultBackgroundColor, renderViewLayoutId, listener);
    }

    /**
     * Asks the manager's loader, not RenderCache. It is false when no loader exists for this id.
     */
    public boolean isReady() {
        return RenderManager.getInstance().isLoadComplete(placementId);
    }

    /**
     * Returns the view from showAdaptive, or null when no ad is cached.
     */
    public IRenderView show(@NonNull ViewGroup containerView, String entryData,
                            @ColorInt int backgroundColor, @LayoutRes int viewId,
                            @Nullable OptAdRenderShowListener listener) {
        IRenderView view = null;
        renderAd = RenderCache.getInstance().getAd(placementId);
        if (renderAd != null) {
            view = renderAd.showAdaptive(containerView, backgroundColor, viewId, entryData, listener);
            // Removed after showing, so this path does not return the same cached ad again.
            RenderCache.getInstance().removeAd(renderAd);
        } else {
            if (listener != null) {
                listener.onAdShowFailed(null,
                        new OptAdError(OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getCode(),0,
                                OptAdErrorEnum.ERROR_SHOW_ERROR_NO_AD.getMsg()));
                // RenderCache.addShowListener is reached only when a listener was supplied.
                RenderCache.getInstance().addShowListener(placementId, listener);
            }
        }
        return view;
    }

    /**
     * Looks at the cached ad without removing it, reports the request, then reports whether an
     * inner ad was found.
     */
    public OptAdInfo getAdInfo(String entryData){
        EventReporter.reportAdInfoRequest(placementId, 7, entryData);
        AdaptiveAd adaptiveAd = RenderCache.getInstance().getAd(placementId);
        if (adaptiveAd != null && adaptiveAd.getAd() != null){
            EventReporter.reportAdInfoResult(placementId, 7, entryData, true);

            return adaptiveAd.getAd().getAdInfo();
        }
        EventReporter.reportAdInfoResult(placementId, 7, entryData, false);

        return null;
    }

    /**
     * Pauses and removes the loader, then destroys the ad last taken by show. Ads still in the
     * cache are untouched.
     */
    public void destroy(){
        RenderManager.getInstance().destroy(placementId);
        if (renderAd != null && renderAd.getAd() != null) {
            renderAd.getAd().destroy();
        }
        renderAd = null;
    }
}
