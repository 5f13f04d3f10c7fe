/*
 * Wraps a rewarded platform ad built with the full AdListener. show sets the position id, shows
 * the ad on the activity and reports the ad's boolean result under the fixed type code 4.
 */
package ad.wrapper;

import android.app.Activity;
import android.content.Context;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdRewarded;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import java.util.UUID;

public class RewardedAd extends BaseAd<ActualAdRewarded> {

    public RewardedAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                      AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    public void show(Activity activity, String positionId, final OptAdShowListener optAdShowListener) {
        getAd().setPositionId(positionId);
        // Nothing is returned to the caller; ret goes only into the show report, and other
        // outcomes arrive through the show listener.
        boolean ret = getAd().show(activity, optAdShowListener);
        EventReporter.reportShow(requestId, placement, scene, 4, uuid, adInfo, positionId, ret);
    }

    @Override
    public ActualAdRewarded createAd(OptAdInfoInner adInfo) {
        return new ActualAdRewarded(adInfo.getPlatformId(), adInfo.getAdId(), createAdListener());
    }
}
