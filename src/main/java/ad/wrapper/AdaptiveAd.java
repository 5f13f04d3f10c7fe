/*
 * Wraps one platform ad that is either native or banner, picked in createAd from the ad type in
 * adInfo, and shows it through one call. showAdaptive checks the runtime class of the wrapped ad,
 * so the caller passes both a background colour for the banner path and a layout for the native
 * path, and only one of them is used. Each call reports the show attempt and its outcome.
 */
package ad.wrapper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optActualAd.ad.ActualAdNative;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class AdaptiveAd extends BaseAd<ActualAd> {

    public AdaptiveAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                      AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    /**
     * The position id is set before show so the show runs with it; if the wrapped ad is neither
     * banner nor native, ad stays null, so null is returned and the show is reported as failed.
     */
    public IRenderView showAdaptive(ViewGroup container, @ColorInt int bgColor, @LayoutRes int layoutId, String positionId, final OptAdShowListener showListener) {
        ActualAd ad = null;
        if (getAd() instanceof ActualAdBanner) {
            ActualAdBanner actualAdBanner = (ActualAdBanner) getAd();
            actualAdBanner.setPositionId(positionId);
            ad = actualAdBanner.show(container, bgColor, showListener);
        } else if (getAd() instanceof ActualAdNative) {
            ActualAdNative actualAdNative = (ActualAdNative) getAd();
            actualAdNative.setPositionId(positionId);
            ad = actualAdNative.show(container, layoutId, showListener);
        }

        EventReporter.reportShow(requestId, placement, scene, 7, uuid, adInfo, positionId, ad != null);
        return ad;
    }

    @Override
    public ActualAd createAd(OptAdInfoInner adInfo) {
        // Type code 3 builds a native ad with the full AdListener; any other code builds a banner
        // with the AdLoadListener, which also forwards refresh events.
        if (adInfo.getAdType() == 3) {
            return new ActualAdNative(adInfo.getPlatformId(), adInfo.getAdId(),  createAdListener());
        } else {
            return new ActualAdBanner(adInfo.getPlatformId(), adInfo.getAdId(), adInfo.getBannerSize(),  createLoadListener());
        }
    }
}
