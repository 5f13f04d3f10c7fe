package ad.frequency;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.config.AdConfig;
import adsdk.mediation.core.base.storage.Prefs;
import app.config.AppContext;
import h.a0.a.bid.BidDispatcher;
import h.a0.a.bid.BidResult;
import h.a0.a.bid.DispatchCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Load-list, bid and bookkeeping entry of the mix strategy (try layers): builds the filtered
 * list of a rule, gets bids for its bid instances and records loads and shows with the limiters.
 */
public class BidRequester {

    public interface ListCallback {
        void onList(List<OptAdInfoInner> list);
    }

    public static String describe(List<OptAdInfoInner> ads) {
        return InMobiUtil.toDebugString(ads);
    }

    /** The rule's instances that pass every limiter, best weighted eCPM first. */
    public static void requestLoadList(Context context, AdPlacementData.AdPlacementRule rule, ListCallback callback) {
        StringBuilder sb = new StringBuilder();
        callback.onList(new ArrayList<>(TryLayerManager.filterAndSortAds(context, rule, sb)));
    }

    /**
     * Asks for bids on the bid instances of ads (BidDispatcher: server-side for bid type 1,
     * client-side for 2). Each instance that got a bid carries it; bid instances without one are
     * removed from ads. ads itself is passed back.
     */
    public static void requestBids(Context context, AdPlacementData.AdPlacementRule rule, List<OptAdInfoInner> ads, ListCallback callback) {
        final List<OptAdInfoInner> bidAds = new ArrayList<>();
        for (OptAdInfoInner ad : ads) {
            if (ad.getBidType() != 0) {
                bidAds.add(ad);
            }
        }
        if (bidAds.isEmpty()) {
            callback.onList(ads);
            return;
        }
        BidDispatcher.dispatchBids(rule, bidAds, new DispatchCallback() {
            @Override
            public void onBids(LongSparseArray<BidResult> bids) {
                applyBids(bidAds, bids);
                dropUnpriced(ads);
                callback.onList(ads);
            }
        });
    }

    /** Stores each result on its instance; returns the instances that got none. */
    static List<OptAdInfoInner> applyBids(List<OptAdInfoInner> bidAds, LongSparseArray<BidResult> bids) {
        List<OptAdInfoInner> rest = new ArrayList<>();
        for (OptAdInfoInner ad : bidAds) {
            BidResult bid = bids != null ? bids.get(ad.getInstanceId()) : null;
            if (bid != null) {
                ad.setBidInfo(bid);
            } else {
                rest.add(ad);
            }
        }
        return rest;
    }

    static void dropUnpriced(List<OptAdInfoInner> ads) {
        synchronized (ads) {
            Iterator<OptAdInfoInner> it = ads.iterator();
            while (it.hasNext()) {
                OptAdInfoInner ad = it.next();
                if (ad.getBidType() != 0 && ad.getBidInfo() == null) {
                    it.remove();
                }
            }
        }
    }

    /** A load of this instance succeeded. */
    public static void recordLoad(long instanceId, int platformId, int adType, UUID uuid) {
        Context context = AppContext.getInstance().getContext();
        TryLayerManager.rescanInstances(context, instanceId, uuid, true);
        ConsumptionHelper.recordLoadSuccess(context, platformId, adType, instanceId);
        AdLoadFailLimiter.recordLoadFailure(context, instanceId, 0);
    }

    /** A load of this instance failed. */
    public static void recordLoadFail(long instanceId, UUID uuid) {
        Context context = AppContext.getInstance().getContext();
        TryLayerManager.rescanInstances(context, instanceId, uuid, false);
        AdLoadFailLimiter.recordLoadFailure(context, instanceId, 1);
    }

    /** The ad is about to be shown: counts against the show caps. */
    public static void requestShow(String tag, OptAdInfoInner ad) {
        ShowFrequencyLimiter.getInstance().recordShow(ad);
    }

    /** The ad was shown: counts for the consumption rate. */
    public static void recordShow(int platformId, int adType, long instanceId, OptAdInfoInner ad) {
        ConsumptionHelper.recordShowCount(AppContext.getInstance().getContext(), platformId, adType, instanceId);
    }

    /** A new config arrived: drops the stored counters of instances and layers it no longer has. */
    public static void update(Context context, AdConfig config) {
        if (context == null || config == null) {
            return;
        }
        List<Long> instanceIds = new ArrayList<>();
        for (AdPlacementData placement : config.getPlacements().values()) {
            if (placement.getRules() == null) {
                continue;
            }
            for (AdPlacementData.AdPlacementRule rule : placement.getRules()) {
                if (rule.getGroups() == null) {
                    continue;
                }
                for (com.jalvator.ads.ad.data.GroupData group : rule.getGroups()) {
                    if (group.getAdList() == null) {
                        continue;
                    }
                    for (OptAdInfoInner ad : group.getAdList()) {
                        instanceIds.add(ad.getInstanceId());
                    }
                }
            }
        }
        List<String> keysToRemove = new ArrayList<>();
        Map<String, ?> all = Prefs.getPreferences(context).getAll();
        for (String key : all.keySet()) {
            RequestLimiter.collectLoadKeys(instanceIds, key, keysToRemove);
            ShowFrequencyLimiter.collectShowKeys(instanceIds, key, keysToRemove);
            AdLoadFailLimiter.collectFailKeys(instanceIds, key, keysToRemove);
            TryLayerManager.collectStaleKeys(config, key, keysToRemove);
        }
        for (String key : keysToRemove) {
            Prefs.remove(context, key);
        }
    }
}
