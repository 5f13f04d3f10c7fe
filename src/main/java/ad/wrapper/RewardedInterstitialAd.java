/*
 * Wraps a rewarded interstitial platform ad built with the full AdListener. show works like
 * RewardedAd.show but reports under the fixed type code 6.
 */
package ad.wrapper;

import android.app.Activity;
import android.content.Context;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdRewardedInterstitial;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import java.util.UUID;

public class RewardedInterstitialAd extends BaseAd<ActualAdRewardedInterstitial> {

    public RewardedInterstitialAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                                  AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    public void show(Activity activity, String positionId, final OptAdShowListener showListener) {
        // The ad is read once into a local and used for both steps; the position id must be set
        // first so that show runs with it.
        ActualAdRewardedInterstitial actualAdrewardedInterstitial = getAd();
        actualAdrewardedInterstitial.setPositionId(positionId);
        boolean ret = actualAdrewardedInterstitial.show(activity, showListener);
        EventReporter.reportShow(requestId, placement, scene, 6, uuid, adInfo, positionId, ret);
    }

    @Override
    public ActualAdRewardedInterstitial createAd(OptAdInfoInner adInfo) {
        return new ActualAdRewardedInterstitial(adInfo.getPlatformId(), adInfo.getAdId(), createAdListener());
    }

}
