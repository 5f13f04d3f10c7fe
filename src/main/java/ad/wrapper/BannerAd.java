/*
 * Wraps a banner platform ad built with the banner size from adInfo and the AdLoadListener, so
 * refresh events also reach the state listener. showBanner places the banner in a container with a
 * background colour and reports the attempt.
 */
package ad.wrapper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdBanner;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class BannerAd extends BaseAd<ActualAdBanner> {

    public BannerAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                    AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
        if (adInfo != null) {
            adInfo.getBannerSize();
        }
    }

    public IRenderView showBanner(ViewGroup container, @ColorInt int bgColor, String positionId, final OptAdShowListener showListener) {
        getAd().setPositionId(positionId);
        // The returned banner also serves as the render view; a null return counts as a failed
        // show in the report.
        ActualAdBanner actualAdBanner = getAd().show(container, bgColor, showListener);
        // Unlike the other wrappers, the report takes its type from adInfo.getPlacementAdType(),
        // and nothing is reported when adInfo is null.
        if (adInfo != null) {
            EventReporter.reportShow(requestId, placement, scene, adInfo.getPlacementAdType(), uuid, adInfo, positionId, actualAdBanner != null);
        }
        return actualAdBanner;
    }

    @Override
    public ActualAdBanner createAd(OptAdInfoInner adInfo) {
        return new ActualAdBanner(adInfo.getPlatformId(), adInfo.getAdId(), adInfo.getBannerSize(), createLoadListener());
    }
}
