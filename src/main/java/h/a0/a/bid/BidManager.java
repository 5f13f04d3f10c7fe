/*
 * Lazily created singleton that runs a client-side bid session for a list of entries on the bid
 * executor. Results come back later through the callback, or at once as null when the list is null
 * or empty.
 */
package h.a0.a.bid;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;

import adsdk.mediation.core.task.BidExecutor;

import java.util.List;

public class BidManager {

    public static volatile BidManager instance;

    public static BidManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads once it is published.
        if (instance == null) {
            synchronized (BidManager.class) {
                if (instance == null) {
                    instance = new BidManager();
                }
            }
        }
        return instance;
    }

    public interface BidResultCallback {
        void onBids(LongSparseArray<BidResult> bids);
    }

    public void requestBids(
        Context context,
        String placementKey,
        List<OptAdInfoInner> adInfos,
        BidResultCallback callback
    ) {
        if (adInfos == null || adInfos.isEmpty()) {
            callback.onBids(null);
            return;
        }
        AdLog.d("bid", "[c2s] bid开始请求");
        BidSession session = new BidSession(context, placementKey, adInfos, callback);
        BidExecutor.execute(session);
    }
}
