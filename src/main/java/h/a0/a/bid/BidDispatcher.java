/*
 * Splits a placement's ad entries by bid type and starts the matching bid flows: entries of type 1
 * go to the server-to-server client, entries of type 2 go to the client-side bid manager, and any
 * other type is dropped. The callback is told which flows are enabled before any request starts.
 * Each flow then reports through its own callback method, so the two result sets arrive separately
 * and in either order.
 */
package h.a0.a.bid;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.config.AppContext;

import java.util.ArrayList;
import java.util.List;

public class BidDispatcher {

    public static void dispatchBids(
        AdPlacementData.AdPlacementRule rule,
        List<OptAdInfoInner> adInfos,
        DispatchCallback callback
    ) {
        // With no callback there is nowhere to deliver results, so no request is started.
        if (callback == null) {
            return;
        }

        Context context = AppContext.getInstance().getContext();

        final List<OptAdInfoInner> s2sAdInfos = new ArrayList<>();
        final List<OptAdInfoInner> c2sAdInfos = new ArrayList<>();

        // bidType == 1 为S2S，2为C2S
        for (OptAdInfoInner adInfo : adInfos) {
            if (adInfo.getBidType() == 1) {
                s2sAdInfos.add(adInfo);
            } else if (adInfo.getBidType() == 2) {
                c2sAdInfos.add(adInfo);
            }
        }

        // No entry has type 1 or 2, so an empty result set is delivered at once and neither flow
        // runs.
        if (s2sAdInfos.isEmpty() && c2sAdInfos.isEmpty()) {
            callback.onBids(new LongSparseArray<BidResult>());
            return;
        }

        callback.setS2sEnabled(!s2sAdInfos.isEmpty());
        callback.setC2sEnabled(!c2sAdInfos.isEmpty());

        if (!s2sAdInfos.isEmpty()) {
            S2SBidClient.getInstance().requestS2sBids(
                context,
                rule,
                s2sAdInfos,
                callback::onS2sBids
            );
        }

        if (!c2sAdInfos.isEmpty()) {
            BidManager.getInstance().requestBids(
                context,
                rule.getAdExtraInfo().getPlacementId(),
                c2sAdInfos,
                results -> {
                    AdLog.d("bid", "[c2s] bid完成");
                    callback.onC2sBids(results);
                }
            );
        }
    }
}
