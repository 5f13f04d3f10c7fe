/*
 * Wraps an interstitial platform ad built with the full AdListener. showInterstitial sets the
 * position id, shows the ad on the activity with an auto-dismiss flag and reports the attempt.
 */
package ad.wrapper;

import android.app.Activity;
import android.content.Context;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdInterstitial;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class InterstitialAd extends BaseAd<ActualAdInterstitial> {

    public InterstitialAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                          AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    public IRenderView showInterstitial(Activity activity, String positionId, boolean autoDismiss, final OptAdShowListener showListener) {
        getAd().setPositionId(positionId);
        // The returned interstitial is the render view handed back to the caller; a null return is
        // reported as a failed show under the fixed type code 2.
        ActualAdInterstitial actualAdInterstitial = getAd().show(activity, autoDismiss, showListener);
        EventReporter.reportShow(requestId, placement, scene, 2, uuid, adInfo, positionId, actualAdInterstitial != null);
        return actualAdInterstitial;
    }

    @Override
    public ActualAdInterstitial createAd(OptAdInfoInner adInfo) {
        return new ActualAdInterstitial(adInfo.getPlatformId(), adInfo.getAdId(), createAdListener());
    }
}
