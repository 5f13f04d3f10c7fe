/*
 * Wraps an app-open platform ad: show sets the position id, shows the ad on the given activity and
 * reports the attempt with the boolean result the ad returns.
 */
package ad.wrapper;

import android.app.Activity;
import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdAppOpen;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import java.util.UUID;

public class AppOpenAd extends BaseAd<ActualAdAppOpen> {

    public AppOpenAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid, AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    public void show(Activity activity, String positionId, final OptAdShowListener optAdShowListener) {
        getAd().setPositionId(positionId);
        boolean ret = getAd().show(activity, optAdShowListener);
        // The fixed code 5 fills the type slot of the report, and ret is the platform ad's own
        // show result; nothing is returned to the caller.
        EventReporter.reportShow(requestId, placement, scene, 5, uuid, adInfo, positionId, ret);
    }

    @Override
    public ActualAdAppOpen createAd(OptAdInfoInner adInfo) {
        return new ActualAdAppOpen(adInfo.getPlatformId(), adInfo.getAdId(), 1, createAdListener());
    }
}
