/*
 * Routes the mix-lite strategy's load-list, bid, load-result and show calls. The list comes from
 * WaterfallAlgorithm, bids and show bookkeeping go through BidRequester, and load results update
 * WaterfallAlgorithm and the limiters directly. All methods are static and hold no state.
 */
package ad.frequency;

import android.content.Context;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdPlacementData;

import app.config.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Load-list, bid and bookkeeping entry of the mix-lite strategy (the tiered waterfall of
 * WaterfallAlgorithm). Bids and the limiters work as in BidRequester.
 */
public class AdBidHelper {

    public static String describe(List<OptAdInfoInner> ads) {
        return BidRequester.describe(ads);
    }

    /** The rule's instances that pass every limiter, in the order the algorithm chose. */
    public static void fetchLoadList(Context context, AdPlacementData.AdPlacementRule rule, BidRequester.ListCallback callback) {
        // Wraps the algorithm's list in a new ArrayList so the callback can change it, for example
        // when requestBids prunes it, without touching what getAdListForRule returned. The
        // StringBuilder collects debug text that is then dropped.
        callback.onList(new ArrayList<>(WaterfallAlgorithm.getAdListForRule(context, rule, new StringBuilder())));
    }

    public static void requestBids(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> ads, BidRequester.ListCallback callback) {
        BidRequester.requestBids(context, rule, ads, callback);
    }

    public static void recordLoad(OptAdInfoInner ad, UUID uuid) {
        // Takes the application context from AppContext, so callers pass none. A success feeds the
        // algorithm and the consumption counters, and passes 0 to the fail limiter.
        Context context = AppContext.getInstance().getContext();
        WaterfallAlgorithm.onLoadResult(context, ad, uuid, true);
        ConsumptionHelper.recordLoadSuccess(context, ad.getPlatformId(), ad.getAdType(), ad.getInstanceId());
        AdLoadFailLimiter.recordLoadFailure(context, ad.getInstanceId(), 0);
    }

    /**
     * A failure passes 1 to the fail limiter and, unlike recordLoad, leaves the consumption
     * counters alone.
     */
    public static void recordLoadFail(OptAdInfoInner ad, UUID uuid) {
        Context context = AppContext.getInstance().getContext();
        WaterfallAlgorithm.onLoadResult(context, ad, uuid, false);
        AdLoadFailLimiter.recordLoadFailure(context, ad.getInstanceId(), 1);
    }

    public static void requestShow(String tag, OptAdInfoInner ad) {
        BidRequester.requestShow(tag, ad);
    }

    /**
     * Only the ad's ids are passed on to BidRequester, which counts the show for the consumption
     * rate.
     */
    public static void recordShow(OptAdInfoInner ad) {
        BidRequester.recordShow(ad.getPlatformId(), ad.getAdType(), ad.getInstanceId(), ad);
    }
}
