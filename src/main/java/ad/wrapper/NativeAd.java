/*
 * Wraps a native platform ad built with the full AdListener and renders it into a container using
 * a layout resource supplied by the caller.
 */
package ad.wrapper;

import android.content.Context;
import android.view.ViewGroup;

import app.ads.listener.AdStateListener;
import adsdk.mediation.core.base.event.EventReporter;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optActualAd.ad.ActualAdNative;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class NativeAd extends BaseAd<ActualAdNative> {

    public NativeAd(Context context, long requestId, String placement, String scene, OptAdInfoInner adInfo, UUID uuid,
                    AdStateListener listener) {
        super(context, requestId, placement, scene, adInfo, uuid, listener);
    }

    // 显示NATIVE广告
    public IRenderView showNative(ViewGroup container, String positionId, int layout, final OptAdShowListener showListener) {
        getAd().setPositionId(positionId);
        // The ad itself is returned as the render view. The report's success flag is whether it
        // came back non-null, sent with the fixed type code 3, the same code AdaptiveAd uses to
        // choose a native ad.
        ActualAdNative actualAdNative = getAd().show(container, layout, showListener);
        EventReporter.reportShow(requestId, placement, scene, 3, uuid, adInfo, positionId, actualAdNative != null);
        return actualAdNative;
    }

    @Override
    public ActualAdNative createAd(OptAdInfoInner adInfo) {
        return new ActualAdNative(adInfo.getPlatformId(), adInfo.getAdId(), createAdListener());
    }
}
