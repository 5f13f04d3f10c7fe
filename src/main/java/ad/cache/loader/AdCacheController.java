/*
 * Keeps the ad cache of one placement stocked by running load rounds that pick candidates, request
 * bids and load instances until the cache counts as full. A round starts in checkCache, which runs
 * on BidExecutor and uses loadingFlag to turn away a check while a round is running. The round
 * then ends at once, reloads the full candidate list, or tops up from the plan it already holds. A
 * full load splits cacheList into a bid list and per-platform non-bid chains that run in parallel,
 * each counting countDownLatch down once when it ends, while the round thread waits on the latch.
 * Loaded ads go into the store from getCacheStore, isCacheFull judges that store against
 * cacheList, and notifyLoadEnd clears the flags, tells the listener and, while working, schedules
 * or starts the next check.
 */
package ad.cache.loader;

import android.content.Context;
import android.os.Looper;

import androidx.collection.ArraySet;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadExListener;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optBean.net.AdPlacementData;

import ad.wrapper.BaseAd;
import app.config.AppContext;
import h.a0.a.bid.BidResult;
import sdk.ads.core.cache.CacheManager;
import sdk.ads.core.base.bid.AdBidListener;
import adsdk.mediation.core.base.event.EventReporter;
import lib.ads.core.stat.extra.AdExtraInfo;
import sdk.ads.core.common.info.AdExtraPlatformInfo;
import app.ads.config.RemoteConfigManager;
import adsdk.mediation.core.task.BidExecutor;
import app.ads.listener.AdStateListener;
import ad.frequency.BidRequester;
import ad.frequency.TryLayerManager;
import sdk.ads.core.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the concrete ad wrapper through createActualAd and the shared store through
 * getCacheStore. Every decision here reads that store per placementId.
 */
public abstract class AdCacheController<T extends BaseAd<?>, R extends CacheManager<T>> implements AdLoader {
    /**
     * Assigned in the static block and returned unchanged by getStrategyMode.
     */
    public static final int DEFAULT_STRATEGY_MODE;
    /**
     * Replaced at the start of each concurrent or local round and sized to the number of branches.
     * Each branch must call countDownLatchStep once when it ends, or the round thread blocks in
     * await.
     */
    public CountDownLatch countDownLatch;
    /**
     * Re-check scheduled 30 seconds after an auto-mode round ends. It is cancelled when a new
     * check starts or work stops.
     */
    public RunnableScheduledFuture<?> refreshFuture;
    /**
     * Set by stopWork to release the loading flags 10 seconds later. The next checkCache cancels
     * it.
     */
    public RunnableScheduledFuture<?> stopWorkFuture;
    /**
     * 50-second guard set by each accepted check that clears loadingFlag, so a round that never
     * reaches notifyLoadEnd cannot block later checks for good. notifyLoadEnd cancels it.
     */
    public RunnableScheduledFuture<?> cacheTimeoutFuture;
    public OptAdLoadListener loadListener;
    public boolean autoMode;
    /**
     * Handed to createActualAd as its second argument for every instance loaded.
     */
    public long loadTimeout;
    public String extraInfo;
    public AdExtraInfo adExtraInfo;
    /**
     * Next synthetic platform key for remapped platform-4 entries. rebuildLoadPlan resets it to
     * 2001 before assigning keys.
     */
    public int extraPlatformIndex = 2001;
    /**
     * Candidates for the current round, sorted by weight eCPM so that index 0 is the top
     * candidate. Most readers and writers lock on this list itself.
     */
    public final List<OptAdInfoInner> cacheList = new ArrayList<>();
    /**
     * Candidates that failed with error code -2009. While non-empty, shouldRefreshCache does not
     * start from a full reload, and loadLocalFallback puts them back into nonBidList.
     */
    public final List<OptAdInfoInner> failedAds = new ArrayList<>();
    public final List<OptAdInfoInner> bidList = new ArrayList<>();
    public final List<OptAdInfoInner> nonBidList = new ArrayList<>();
    /**
     * One serial chain per non-bid platform key. Each holds only entries that would beat the best
     * cached ad of that key.
     */
    public final List<List<OptAdInfoInner>> platformGroups = new ArrayList<>();
    /**
     * Every platform key seen in the last plan, with 1001 standing for all bid entries.
     * isCacheFull treats the cache as full once the store covers all of them.
     */
    public final Set<Integer> platformIds = new ArraySet<>();
    /**
     * 420000 ms is seven minutes. Once that much time has passed since the last concurrent round,
     * shouldRefreshCache asks for a full reload.
     */
    public long cacheExpireMs = 420000L;
    public long lastConcurrentTime = 0L;
    /**
     * Guards the working switch in startWork and stopWork.
     */
    public final Object stateLock = new Object();
    public volatile boolean working = false;
    /**
     * compareAndSet in checkCache lets one round through. notifyLoadEnd and both timeout futures
     * reset it.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public final AtomicBoolean loadCompleteFlag = new AtomicBoolean(false);
    public final UUID sessionId = UUID.randomUUID();
    public long startTimeMs = 0L;
    /**
     * Reset at the start of each accepted check. It decides whether the first success posts
     * onAdLoadFirst and whether the round ends as a success.
     */
    public volatile boolean hasLoadedAd = false;
    public volatile OptAdInfoInner firstLoadedAd = null;
    /**
     * Instance ids of the rule used last time. A different value forces a full reload.
     */
    public String instanceIds = "";
    // Bit flags taken from the placement setting
    public int binaryConfig = 0;
    /**
     * Counts external checks turned away while a non-auto round was running. Each round end
     * consumes one and starts another check.
     */
    public int retryCount = 0;
    /**
     * True from construction until the first check. While it is true, the early "cache already
     * full" exit in checkCache is skipped, so the first check always loads.
     */
    public boolean preloadMode = false;
    /**
     * Passed to every instance's loadAd.
     */
    public final Map<String, Object> extras = new HashMap<>();
    public String placementId;

    /**
     * The listener argument is passed as null here; loadInstances attaches its own listener with
     * setListener before loading.
     */
    public abstract T createActualAd(Context context, long requestId, String extraInfo, String placementId, OptAdInfoInner adInfo, AdStateListener listener);

    /**
     * Called from the constructor, which runs before subclass field initialisers, so the returned
     * store must not depend on subclass fields.
     */
    public abstract R getCacheStore();

    static {
        DEFAULT_STRATEGY_MODE = ControllerData.STRATEGY_MODE_MIX;
    }

    /**
     * Registers a hook on the store for this placement. When an ad is taken from the cache while
     * auto mode is on and work is active, it queues an internal re-check and returns true;
     * otherwise it returns false.
     */
    public AdCacheController(final String placementId) {
        this.preloadMode = true;
        this.placementId = placementId;
        getCacheStore().setOnCacheUsedListener(placementId, new CacheManager.OnCacheUsedListener() {
            @Override
            public boolean onCacheUsed() {
                AdCacheController<T, R> controller = AdCacheController.this;
                if (controller.autoMode && controller.working) {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存被用，准备重新检查");
                    AdCacheController.this.checkCacheOnMain(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void putExtra(String key, Object value) {
        this.extras.put(key, value);
    }

    /**
     * Treats the first non-null entry of cacheList as the winner and reports every later entry
     * that has a bid handler as lost to it. For example, with [A, B, C], B and C get onBidLost
     * against A, and A gets no call. Any exception is swallowed.
     */
    public final void notifyBidLosers() {
        try {
            synchronized (this.cacheList) {
                if (!this.cacheList.isEmpty()) {
                    int position = 0;
                    OptAdInfoInner winner = null;
                    for (OptAdInfoInner entry : this.cacheList) {
                        if (entry != null) {
                            if (position == 0) {
                                winner = entry;
                            }
                            if (position > 0) {
                                BidResult bidInfo = entry.getBidInfo();
                                if (bidInfo != null && bidInfo.getHandler() != null) {
                                    bidInfo.getHandler().onBidLost(entry, winner, BidLoseReason.LOST_TO_HIGHER_BIDDER);
                                }
                            }
                            position++;
                        }
                    }
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Rebuilds bidList, nonBidList, platformGroups and platformIds from cacheList. An empty
     * cacheList leaves the previous plan in place.
     */
    public final void rebuildLoadPlan() {
        if (this.cacheList.isEmpty()) {
            return;
        }
        // First pass: the highest eCPM already cached for each platform key, used below to skip
        // candidates that could not improve on it.
        final HashMap bestEcpmByPlatform = new HashMap();
        List<T> cachedAds = getCacheStore().getAds(this.placementId);
        synchronized (cachedAds) {
            for (T t : cachedAds) {
                int platformKey = getPlatformKey(t);
                double ecpm = t.getEcpm();
                if (bestEcpmByPlatform.containsKey(Integer.valueOf(platformKey))) {
                    Double cachedBest = (Double) bestEcpmByPlatform.get(Integer.valueOf(platformKey));
                    if (cachedBest != null && ecpm > cachedBest.doubleValue()) {
                        bestEcpmByPlatform.put(Integer.valueOf(platformKey), Double.valueOf(ecpm));
                    }
                } else {
                    bestEcpmByPlatform.put(Integer.valueOf(platformKey), Double.valueOf(ecpm));
                }
            }
        }
        // Remapped keys restart at 2001, so the same cacheList order yields the same keys on every
        // rebuild.
        this.extraPlatformIndex = 2001;
        this.platformGroups.clear();
        this.platformIds.clear();
        this.bidList.clear();
        this.nonBidList.clear();
        HashMap groupByPlatform = new HashMap();
        int groupCount = 0;
        synchronized (this.cacheList) {
            // Iterates a copy, so the list can be read safely while assignPlatformIndex writes
            // into the entries.
            for (OptAdInfoInner optAdInfoInner : new ArrayList<>(this.cacheList)) {
                if (optAdInfoInner != null) {
                    // Bid-type entries all share key 1001 and go to the bid branch instead of a
                    // platform group.
                    if (optAdInfoInner.getBidType() == 1) {
                        this.platformIds.add(Integer.valueOf(1001));
                        this.bidList.add(optAdInfoInner);
                    } else {
                        this.nonBidList.add(optAdInfoInner);
                        int assignPlatformIndex = assignPlatformIndex(optAdInfoInner);
                        this.platformIds.add(Integer.valueOf(assignPlatformIndex));
                        // An entry is still kept in nonBidList and platformIds but left out of its
                        // group when it cannot beat the cache. For example, with a cached best of
                        // 5.0 on that key, a candidate weighted 4.0 or 5.0 is skipped and one
                        // weighted 6.0 is grouped.
                        if (bestEcpmByPlatform.containsKey(Integer.valueOf(assignPlatformIndex))) {
                            Double cachedBest = (Double) bestEcpmByPlatform.get(Integer.valueOf(assignPlatformIndex));
                            if (cachedBest != null && optAdInfoInner.getWeightEcpm() <= cachedBest.doubleValue()) {
                                continue;
                            }
                        }
                        // Maps each key to its group index in first-seen order, so entries keep
                        // their cacheList order inside each group.
                        if (groupByPlatform.containsKey(Integer.valueOf(assignPlatformIndex))) {
                            Integer groupIndex = (Integer) groupByPlatform.get(Integer.valueOf(assignPlatformIndex));
                            if (groupIndex != null && groupIndex.intValue() < this.platformGroups.size()) {
                                this.platformGroups.get(groupIndex.intValue()).add(optAdInfoInner);
                            }
                        } else {
                            groupByPlatform.put(Integer.valueOf(assignPlatformIndex), Integer.valueOf(groupCount));
                            ArrayList<OptAdInfoInner> group = new ArrayList<>();
                            this.platformGroups.add(group);
                            group.add(optAdInfoInner);
                            groupCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * True as soon as two cached non-bid ads share a platform key. Bid ads are ignored.
     */
    public final boolean hasDuplicatePlatform() {
        List<T> cachedAds = getCacheStore().getAds(this.placementId);
        Set<Integer> set = new ArraySet<>();
        synchronized (cachedAds) {
            for (T t : cachedAds) {
                if (!t.isBidAd()) {
                    int platformKey = getPlatformKey(t);
                    if (!set.contains(Integer.valueOf(platformKey))) {
                        set.add(Integer.valueOf(platformKey));
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isLoadComplete() {
        return this.loadCompleteFlag.get();
    }

    /**
     * Returns true when fewer than two cached bid ads reach the first eCPM, or when the first
     * exceeds the second. For example, with a top bid of 3.0 and cached bid ads at 3.5 and 2.0,
     * only one reaches 3.0, so it returns true.
     */
    public final boolean needsBidFallback(double ecpm, double ecpm2) {
        return countAdsAtOrAbove(ecpm) < 2.0d || ecpm > ecpm2;
    }

    /**
     * Counts cached bid ads whose eCPM is at least minEcpm, returned as a double.
     */
    public final double countAdsAtOrAbove(double minEcpm) {
        List<T> cachedAds = getCacheStore().getAds(this.placementId);
        synchronized (cachedAds) {
            int i = 0;
            for (T t : cachedAds) {
                if (t.isBidAd() && t.getEcpm() >= minEcpm) {
                    i++;
                }
            }
            return i;
        }
    }

    /**
     * A full reload is wanted when both nonBidList and failedAds are empty, or when any override
     * below applies. A changed set of instance ids also forces it.
     */
    public final boolean shouldRefreshCache(AdPlacementData.AdPlacementRule adPlacementRule) {
        boolean refresh = this.nonBidList.isEmpty() && this.failedAds.isEmpty();
        if (isForceRefresh()) {
            refresh = true;
        }
        if (System.currentTimeMillis() - this.lastConcurrentTime > this.cacheExpireMs) {
            refresh = true;
        }
        // Called on every check whether or not refresh is already true, so a pending layer change
        // is consumed here.
        if (TryLayerManager.consumeLayerChanged()) {
            refresh = true;
        }
        if (getCacheStore().getAds(this.placementId).size() == 0) {
            refresh = true;
        }
        String storedIds = this.instanceIds;
        if (storedIds == null || storedIds.equals(adPlacementRule.getInstanceIds())) {
            return refresh;
        }
        // Stores the new ids, keeping a null from the rule as an empty string, so the same rule no
        // longer counts as changed on the next check.
        if (adPlacementRule.getInstanceIds() == null) {
            this.instanceIds = "";
        } else {
            this.instanceIds = adPlacementRule.getInstanceIds();
        }
        return true;
    }

    /**
     * Records an instance result, then either ends the chain over list or moves on to its next
     * head. The chain ends on the first success, or when the list runs out after failures.
     */
    public final void handleLoadResult(Context context, OptAdInfoInner optAdInfoInner, T t, List<OptAdInfoInner> list, boolean success, boolean skipIfCovered, int errorCode, int source, String msg, boolean markAsBid) {
        try {
            onInstanceResult(context, optAdInfoInner, t, success, errorCode, source, msg);
            if (success) {
                countDownLatchStep(context);
            } else if (this.cacheList.contains(optAdInfoInner) || list.contains(optAdInfoInner)) {
                synchronized (this.nonBidList) {
                    this.nonBidList.remove(optAdInfoInner);
                }
                synchronized (this.cacheList) {
                    this.cacheList.remove(optAdInfoInner);
                }
                list.remove(optAdInfoInner);
                // Only failures with this code are kept for a retry in the next local round.
                if (errorCode == -2009 && !this.failedAds.contains(optAdInfoInner)) {
                    this.failedAds.add(optAdInfoInner);
                }
                if (list.isEmpty()) {
                    countDownLatchStep(context);
                } else {
                    loadInstances(context, list, skipIfCovered, markAsBid);
                }
            }
        } catch (Exception unused) {
            // Any exception still counts down, so the round thread waiting on the latch is
            // released.
            countDownLatchStep(context);
        }
    }

    /**
     * Stores a loaded ad and notifies the listener. All callbacks are posted through TaskExecutor,
     * and each one re-reads loadListener when it runs.
     */
    public final void onInstanceResult(Context context, final OptAdInfoInner optAdInfoInner, T t, boolean success, final int errorCode, final int source, final String msg) {
        if (success) {
            // A non-bid ad carries no price of its own, so its configured weight eCPM becomes its
            // eCPM in the store.
            if (optAdInfoInner.getBidType() == 0) {
                t.setEcpm(optAdInfoInner.getWeightEcpm());
            }
            getCacheStore().addAd(this.placementId, t);
            AdLog.d("algorithm", "[" + this.placementId + "] 加载广告成功：" + optAdInfoInner.getInstanceId());
            // onAdLoadFirst is posted only for the first success since checkCache reset
            // hasLoadedAd.
            if (!this.hasLoadedAd) {
                final OptAdInfo ad = t.getAd().getAdInfo();
                TaskExecutor.getInstance().post(() -> {
                    OptAdLoadListener optAdLoadListener = this.loadListener;
                    if (optAdLoadListener != null) {
                        optAdLoadListener.onAdLoadFirst(ad);
                    }
                });
            }
            if (this.loadListener instanceof OptAdLoadExListener) {
                final OptAdInfo optAdInfo = new OptAdInfo();
                optAdInfo.setValueFromInner(optAdInfoInner);
                TaskExecutor.getInstance().post(() -> {
                    OptAdLoadListener optAdLoadListener = this.loadListener;
                    if (optAdLoadListener instanceof OptAdLoadExListener) {
                        ((OptAdLoadExListener) optAdLoadListener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, optAdInfo, null);
                    }
                });
            }
            this.hasLoadedAd = true;
            if (this.firstLoadedAd == null) {
                this.firstLoadedAd = optAdInfoInner;
                System.currentTimeMillis();
            }
        } else {
            if (this.loadListener instanceof OptAdLoadExListener) {
                final OptAdInfo optAdInfo2 = new OptAdInfo();
                optAdInfo2.setValueFromInner(optAdInfoInner);
                TaskExecutor.getInstance().post(() -> {
                    OptAdLoadListener optAdLoadListener = this.loadListener;
                    if (optAdLoadListener instanceof OptAdLoadExListener) {
                        ((OptAdLoadExListener) optAdLoadListener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, optAdInfo2, new OptAdError(errorCode, source, msg));
                    }
                });
            }
            AdLog.d("algorithm", "[" + this.placementId + "] 加载广告失败：" + optAdInfoInner.getInstanceId());
        }
        // Expired entries are purged after every result, success or failure.
        getCacheStore().clearExpired();
    }

    /**
     * Runs a full round on the calling thread and blocks until every branch counts down.
     * dispatchLoad keeps this off the main thread.
     */
    public final void runConcurrentLoad(Context context, AdPlacementData.AdPlacementRule adPlacementRule) {
        this.cacheExpireMs = 420000L;
        this.lastConcurrentTime = System.currentTimeMillis();
        // One latch slot per platform group plus one for the bid branch
        int size = this.platformGroups.size() + 1;
        // For example, three platform groups give a latch of 4: one count per group chain and one
        // for the bid branch.
        if (size > 0) {
            this.countDownLatch = new CountDownLatch(size);
            AdLog.d("algorithm", "[" + this.placementId + "] 开始全局并发，bid分支");
            runBidBranch(context, adPlacementRule);
            for (final List<OptAdInfoInner> list : this.platformGroups) {
                AdLog.d("algorithm", "[" + this.placementId + "] 开始全局并发，非bid分支");
                loadInstances(context, list, true, false);
            }
            try {
                this.countDownLatch.await();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // In auto mode a cache that is still not full gets a local serial round at once. Otherwise
        // the round ends here.
        if (this.autoMode && !isCacheFull()) {
            AdLog.d("algorithm", "[" + this.placementId + "] 全局并发结束，库存不够，开始串行(bid独立)");
            dispatchLocalSerial(context, adPlacementRule);
            return;
        }
        AdLog.d("algorithm", "[" + this.placementId + "] 全局并发结束，库存够了或者非auto，结束");
        finishSerialLoad(context);
    }

    /**
     * binaryConfig bits: bit 0 is force refresh, bit 1 set turns multi-platform mode off, bit 2
     * enables platform-4 remapping, bit 3 is single-cache mode, and bit 4 is preload. For example,
     * 18 (binary 10010) means preload on and multi-platform off.
     */
    public final boolean isPreloadMode() {
        return ((this.binaryConfig >> 4) & 1) == 1;
    }

    public final boolean isSingleCacheMode() {
        return ((this.binaryConfig >> 3) & 1) == 1;
    }

    public final boolean isMultiPlatformMode() {
        return ((this.binaryConfig >> 1) & 1) == 0;
    }

    public final boolean isAdIdRemapEnabled() {
        return ((this.binaryConfig >> 2) & 1) == 1;
    }

    public final boolean isForceRefresh() {
        return (this.binaryConfig & 1) == 1;
    }

    /**
     * Requests bids for a copy of bidList, then merges the outcome into cacheList. The branch
     * counts down once it either declines to load or its load chain ends.
     */
    public final void runBidBranch(final Context context, final AdPlacementData.AdPlacementRule adPlacementRule) {
        // With nothing to bid on, or after work has stopped, the branch ends at once so the latch
        // still reaches zero.
        if (this.bidList.isEmpty() || !this.working) {
            AdLog.d("algorithm", "[" + this.placementId + "] bid分支，无bid类型广告");
            countDownLatchStep(context);
            return;
        }
        AdLog.d("algorithm", "[" + this.placementId + "] Bid 前Bid列表：" + BidRequester.describe(this.bidList));
        final ArrayList<OptAdInfoInner> arrayList = new ArrayList<>(this.bidList);
        AdLog.d("algorithm", "[" + this.placementId + "] bid分支，开始bid");
        BidRequester.requestBids(context, adPlacementRule, arrayList, list2 -> {
            AdLog.d("algorithm", "[" + this.placementId + "] bid分支，bid完成");
            // The callback inspects the copy passed to the request, not its own argument. An empty
            // copy means no bid survived, so every bid-type candidate is dropped from cacheList.
            if (arrayList.isEmpty()) {
                AdLog.d("algorithm", "[" + this.placementId + "] bid分支，bid完成，加载列表为空");
                synchronized (this.cacheList) {
                    Iterator<OptAdInfoInner> it = this.cacheList.iterator();
                    while (it.hasNext()) {
                        if (it.next().getBidType() != 0) {
                            it.remove();
                        }
                    }
                }
                countDownLatchStep(context);
                return;
            }
            // Bid entries that are no longer in the copy are removed, new ones are added without
            // duplicates, and the list is re-sorted so index 0 is the top candidate again.
            synchronized (this.cacheList) {
                Iterator<OptAdInfoInner> it2 = this.cacheList.iterator();
                while (it2.hasNext()) {
                    OptAdInfoInner next = it2.next();
                    if (next.getBidType() != 0 && !arrayList.contains(next)) {
                        it2.remove();
                    }
                }
                for (OptAdInfoInner optAdInfoInner : arrayList) {
                    if (!this.cacheList.contains(optAdInfoInner)) {
                        this.cacheList.add(optAdInfoInner);
                    }
                }
                TryLayerManager.sortByWeightEcpm(this.cacheList);
            }
            AdLog.d("algorithm", "[" + this.placementId + "] Bid 后总列表：" + BidRequester.describe(this.cacheList));
            AdLog.d("algorithm", "[" + this.placementId + "] Bid 后Bid列表：" + BidRequester.describe(arrayList));
            // Compares the top surviving bid with the top candidate overall to decide whether bid
            // instances must be loaded into the store.
            if (needsBidFallback(arrayList.get(0).getWeightEcpm(), this.cacheList.get(0).getWeightEcpm())) {
                AdLog.d("algorithm", "[" + this.placementId + "] Bid 需要执行Bid类型加载并缓存");
                // skipIfCovered is false so the eCPM skip does not apply, and markAsBid is true so
                // loaded ads are marked as bid ads.
                loadInstances(context, arrayList, false, true);
                return;
            }
            AdLog.d("algorithm", "[" + this.placementId + "] Bid 不 需要执行Bid类型加载并缓存 线程结束");
            countDownLatchStep(context);
        });
    }

    /**
     * localSerialLoad waits on the latch, so it is moved to BidExecutor when called on the main
     * thread.
     */
    public final void dispatchLocalSerial(final Context context, final AdPlacementData.AdPlacementRule adPlacementRule) {
        if (!isMainThread()) {
            localSerialLoad(context, adPlacementRule);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    localSerialLoad(context, adPlacementRule);
                }
            });
        }
    }

    /**
     * Same as dispatchLocalSerial for runConcurrentLoad, so the main thread never blocks in await.
     */
    public final void dispatchLoad(final Context context, final AdPlacementData.AdPlacementRule adPlacementRule) {
        if (!isMainThread()) {
            runConcurrentLoad(context, adPlacementRule);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runConcurrentLoad(context, adPlacementRule);
                }
            });
        }
    }

    /**
     * Ends the round with success taken from hasLoadedAd alone.
     */
    public final void finishLoad(Context context, boolean notifyListener) {
        notifyLoadEnd(context, notifyListener, false);
    }

    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Ends a round that loaded instances. checkAgain is true when this round loaded something in
     * auto mode but the cache is still not full and no platform has two non-bid ads; then a fresh
     * internal check follows right after the end.
     */
    public final void finishSerialLoad(Context context) {
        boolean checkAgain = this.hasLoadedAd && this.autoMode && !isCacheFull() && !hasDuplicatePlatform();
        if (checkAgain) {
            this.loadCompleteFlag.set(true);
            this.loadingFlag.set(false);
        }
        // Bid losses are reported before the end is announced, against the final order of
        // cacheList.
        notifyBidLosers();
        if (this.working) {
            // The load-end event is reported only while work is active, and the listener is told
            // only in that case.
            EventReporter.reportLoadEnd(System.currentTimeMillis() - this.startTimeMs, this.hasLoadedAd, this.adExtraInfo);
            finishLoad(context, true);
        } else {
            finishLoad(context, false);
        }
        if (checkAgain) {
            checkCacheOnMain(true);
        }
    }

    /**
     * Each branch of a round calls this exactly once when it ends. The context is not used.
     */
    public final void countDownLatchStep(Context context) {
        this.countDownLatch.countDown();
    }

    /**
     * notifyListener controls whether the listener is told. cacheFull reports success even when
     * nothing new loaded, which is used when the cache was already full.
     */
    public final void notifyLoadEnd(Context context, boolean notifyListener, boolean cacheFull) {
        AdLog.d("algorithm", "[" + this.placementId + "] 算法流程结束，结束");
        AdLog.d("algorithm", "[" + this.placementId + "] =========================");
        // A full cache counts as success even when nothing loaded in this round.
        boolean success = this.hasLoadedAd || cacheFull;
        this.loadingFlag.set(false);
        this.loadCompleteFlag.set(true);
        RunnableScheduledFuture<?> runnableScheduledFuture = this.cacheTimeoutFuture;
        if (runnableScheduledFuture != null) {
            BidExecutor.cancel(runnableScheduledFuture);
        }
        if (notifyListener) {
            if (success) {
                // The store is re-read when the post runs. If it has emptied by then, the listener
                // gets a failure even though the round succeeded; otherwise it gets the top cached
                // ad.
                TaskExecutor.getInstance().post(() -> {
                    List<T> cachedAds = getCacheStore().getAds(this.placementId);
                    if (cachedAds != null && cachedAds.size() != 0) {
                        OptAdLoadListener optAdLoadListener = this.loadListener;
                        if (optAdLoadListener != null) {
                            optAdLoadListener.onAdLoadEnd(OptStatus.STATUS_SUCCESS, cachedAds.get(0).getAd().getAdInfo(), null);
                        }
                    } else {
                        OptAdLoadListener optAdLoadListener2 = this.loadListener;
                        if (optAdLoadListener2 != null) {
                            optAdLoadListener2.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                        }
                    }
                });
            } else {
                TaskExecutor.getInstance().post(() -> {
                    OptAdLoadListener optAdLoadListener = this.loadListener;
                    if (optAdLoadListener != null) {
                        optAdLoadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                    }
                });
            }
        }
        // While working, auto mode with no queued retries re-checks after 30 seconds. Otherwise
        // one queued retry is consumed and an external check starts at once.
        if (this.working) {
            RunnableScheduledFuture<?> runnableScheduledFuture2 = this.refreshFuture;
            if (runnableScheduledFuture2 != null) {
                BidExecutor.cancel(runnableScheduledFuture2);
            }
            if (this.autoMode && this.retryCount == 0) {
                this.refreshFuture = BidExecutor.schedule(() -> checkCacheOnMain(true), 30L, TimeUnit.SECONDS);
                return;
            }
            int i = this.retryCount;
            if (i > 0) {
                this.retryCount = i - 1;
                if (this.retryCount < 0) {
                    this.retryCount = 0;
                }
                checkCacheOnMain(false);
            }
        }
    }

    /**
     * Decides whether the store for this placement needs no more loads. It goes through a fixed
     * order of rules and returns at the first one that applies.
     */
    public final boolean isCacheFull() {
        double topEcpm;
        List<T> cachedAds = getCacheStore().getAds(this.placementId);
        if (cachedAds != null) {
            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull count: " + cachedAds.size());
        }
        // More than 22 cached ads counts as full whatever else holds.
        if (cachedAds != null && cachedAds.size() > 22) {
            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 防止意外，库存大于22个，满: " + this.placementId);
            return true;
        }
        synchronized (this.cacheList) {
            // Sorts cacheList in place as a side effect, so callers see it ordered afterwards.
            TryLayerManager.sortByWeightEcpm(this.cacheList);
            ArrayList candidates = new ArrayList(this.cacheList);
            topEcpm = candidates.isEmpty() ? -1.0d : ((OptAdInfoInner) candidates.get(0)).getWeightEcpm();
            int bidAdCount = 0;
            boolean hasBidCandidate = false;
            double bidEcpm = -1.0d;
            OptAdInfoInner bidCandidate = null;
            int bidIndex = 0;
            // Finds the best-ranked bid candidate and remembers its index and weight bid eCPM.
            while (true) {
                if (bidIndex >= candidates.size()) {
                    break;
                }
                OptAdInfoInner candidate = (OptAdInfoInner) candidates.get(bidIndex);
                if (candidate.getBidType() != 0) {
                    bidEcpm = candidate.getWeightBidEcpm();
                    bidCandidate = candidate;
                    hasBidCandidate = true;
                    break;
                }
                bidIndex++;
            }
            double bestBidAdEcpm = -1.0d;
            // Counts cached bid ads and finds the highest eCPM among them.
            synchronized (cachedAds) {
                Iterator it = cachedAds.iterator();
                while (it.hasNext()) {
                    BaseAd baseAd = (BaseAd) it.next();
                    if (baseAd.isBidAd()) {
                        if (baseAd.getEcpm() > bestBidAdEcpm) {
                            bestBidAdEcpm = baseAd.getEcpm();
                        }
                        bidAdCount++;
                    }
                }
            }
            // A bid candidate keeps the cache not full in three cases: it outbids every cached bid
            // ad; it is the top candidate with fewer than two cached bid ads and not a priority
            // platform; or no bid ad is cached at all. For example, a top bid candidate at 4.0
            // against one cached bid ad at 5.0, not priority, gives not full.
            if (hasBidCandidate && bidEcpm > -1.0d) {
                if (bidEcpm > bestBidAdEcpm) {
                    return false;
                }
                if (bidIndex == 0 && bidAdCount < 2 && !isBidPriorityPlatform(bidCandidate)) {
                    AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull Bid 缓存不满，有Bid，Bid是第一名，需要两个Bid");
                    return false;
                } else if (bidAdCount < 1) {
                    AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull Bid 缓存不满，有Bid，Bid不是第一名，需要一个Bid");
                    return false;
                }
            }
        }
        // In single-cache mode, the cache is full only when the top candidate's ad id is already
        // in the store.
        if (isSingleCacheMode()) {
            synchronized (cachedAds) {
                if (cachedAds.size() >= 1) {
                    for (T t : cachedAds) {
                        OptAdInfoInner adInfo = t.getAdInfo();
                        if (this.cacheList.size() > 0 && this.cacheList.get(0).getAdId() != null && this.cacheList.get(0).getAdId().equals(adInfo.getAdId())) {
                            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 开启单一缓存模式，第一名在缓存中，缓存满:" + cachedAds.size() + ", 第一名是：" + this.cacheList.get(0).getAdId());
                            return true;
                        }
                    }
                }
            }
            if (this.cacheList.size() <= 0 || this.cacheList.get(0).getAdId() == null) {
                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满");
            } else {
                AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满，第一名是：" + this.cacheList.get(0).getAdId());
            }
            return false;
        }
        Set<Integer> platformSet = new ArraySet<>();
        synchronized (cachedAds) {
            // Multi-platform check: full when the top two candidates, by ad id, are both in the
            // store.
            if (isMultiPlatformMode() && cachedAds.size() >= 2 && this.cacheList.size() >= 2) {
                boolean topCached = false;
                boolean secondCached = false;
                for (T t2 : cachedAds) {
                    OptAdInfoInner adInfo2 = t2.getAdInfo();
                    if (this.cacheList.get(0).getAdId() != null && this.cacheList.get(0).getAdId().equals(adInfo2.getAdId())) {
                        // A second cached match for the top candidate also sets secondCached. So two
                        // copies of the first candidate count as full, the same as the first two
                        // candidates.
                        if (topCached) {
                            secondCached = true;
                        }
                        topCached = true;
                    }
                    if (this.cacheList.get(1).getAdId() != null && this.cacheList.get(1).getAdId().equals(adInfo2.getAdId())) {
                        secondCached = true;
                    }
                    if (topCached && secondCached) {
                        AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 非必要不请求，待请求列表前两名，或者两个第一名在缓存里");
                        return true;
                    }
                }
            }
            // Full once two cached ads reach the top candidate's weight eCPM. With an empty
            // cacheList topEcpm is -1.0, so any two cached ads qualify. For example, with a top of
            // 3.0 and cached ads [3.5, 1.0, 3.0], the third ad makes the count 2.
            int atTopCount = 0;
            for (T t3 : cachedAds) {
                if (t3.getEcpm() >= topEcpm) {
                    atTopCount++;
                }
                if (atTopCount >= 2) {
                    AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 检测库存，已满，同一平台有两个");
                    return true;
                }
                // platformSet only collects keys from ads visited before any early return above.
                platformSet.add(Integer.valueOf(getPlatformKey(t3)));
            }
            // If every candidate is on a bid-priority platform, one cached ad is enough.
            if (!this.cacheList.isEmpty()) {
                Iterator<OptAdInfoInner> it2 = this.cacheList.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (!isBidPriorityPlatform(it2.next())) {
                            break;
                        }
                    } else {
                        // Every candidate is a bid-priority platform
                        if (cachedAds.size() >= 1) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        // Full when the store covers at least as many platform keys as the plan has, and the plan
        // has at least two.
        int size = this.platformIds.size();
        if (platformSet.size() >= size && size >= 2) {
            AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 检测库存，已满，每个平台均有一个");
            return true;
        }
        AdLog.d("algorithm", "[" + this.placementId + "] isCacheFull 检测库存，库存不够");
        return false;
    }

    /**
     * Fixed set of platform ids, some counted only for certain ad types. Null is never a priority
     * platform.
     */
    public final boolean isBidPriorityPlatform(OptAdInfoInner optAdInfoInner) {
        if (optAdInfoInner == null) {
            return false;
        }
        return optAdInfoInner.getPlatformId() == 10 || optAdInfoInner.getPlatformId() == 24 || optAdInfoInner.getPlatformId() == 12 || optAdInfoInner.getPlatformId() == 22 || optAdInfoInner.getPlatformId() == 7 || optAdInfoInner.getPlatformId() == 23 || optAdInfoInner.getPlatformId() == 17 || ((optAdInfoInner.getPlatformId() == 14 && (optAdInfoInner.getAdType() == 2 || optAdInfoInner.getAdType() == 4 || optAdInfoInner.getAdType() == 5)) || (optAdInfoInner.getAdType() == 4 && optAdInfoInner.getPlatformId() == 20));
    }

    /**
     * Gives each platform-4 entry its own key when remapping is on, and stores the key on the
     * entry so getPlatformKey can read it back. For example, three platform-4 entries get 2001,
     * 2002 and 2003, so each forms its own group and they load in parallel. Other platforms keep
     * their own id.
     */
    public final int assignPlatformIndex(OptAdInfoInner optAdInfoInner) {
        int platformId = optAdInfoInner.getPlatformId();
        if (isAdIdRemapEnabled() && platformId == 4) {
            if (optAdInfoInner.getAdExtraPlatformInfo() == null) {
                optAdInfoInner.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            platformId = this.extraPlatformIndex;
            optAdInfoInner.getAdExtraPlatformInfo().setPlatformIndex(this.extraPlatformIndex);
            this.extraPlatformIndex++;
        }
        return platformId;
    }

    /**
     * Key used to compare cached ads with plan keys. Ads with bid info and a non-zero bid type
     * share 1001. Remapped platform-4 ads use their stored index, and one with no extra info falls
     * back to 4.
     */
    public final int getPlatformKey(T t) {
        OptAdInfoInner adInfo = t.getAdInfo();
        int platformId = adInfo.getPlatformId();
        if (isAdIdRemapEnabled() && platformId == 4 && adInfo.getAdExtraPlatformInfo() != null) {
            platformId = adInfo.getAdExtraPlatformInfo().getPlatformIndex();
        }
        return (adInfo.getBidInfo() == null || adInfo.getBidType() == 0) ? platformId : 1001;
    }

    /**
     * Starts a local round from the plan already built. Entries queued in failedAds return to
     * nonBidList without duplicates, and the list is re-sorted by weight eCPM.
     */
    public final void loadLocalFallback(Context context, AdPlacementData.AdPlacementRule adPlacementRule) {
        if (!this.failedAds.isEmpty()) {
            synchronized (this.nonBidList) {
                for (OptAdInfoInner optAdInfoInner : this.failedAds) {
                    if (!this.nonBidList.contains(optAdInfoInner)) {
                        this.nonBidList.add(optAdInfoInner);
                    }
                }
                TryLayerManager.sortByWeightEcpm(this.nonBidList);
            }
            this.failedAds.clear();
        } else {
            synchronized (this.nonBidList) {
                TryLayerManager.sortByWeightEcpm(this.nonBidList);
            }
        }
        // With nothing left to load, the round ends without starting any branch.
        if (this.nonBidList.isEmpty() && this.bidList.isEmpty()) {
            AdLog.d("algorithm", "[" + this.placementId + "] 局部加载，没有可用的广告list");
            finishLoad(context, true);
            return;
        }
        // Renumbers the current cacheList order into each entry's index before the round is
        // reported.
        int i = 0;
        Iterator<OptAdInfoInner> it = this.cacheList.iterator();
        while (it.hasNext()) {
            it.next().setIndex(i);
            i++;
        }
        EventReporter.reportLoadStart(this.adExtraInfo);
        this.startTimeMs = System.currentTimeMillis();
        dispatchLocalSerial(context, adPlacementRule);
    }

    /**
     * Asks BidRequester for a fresh candidate list and starts a concurrent round once it arrives.
     */
    public final void loadFullList(final Context context, final AdPlacementData.AdPlacementRule adPlacementRule) {
        AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，开始获取加载列表");
        BidRequester.requestLoadList(context, adPlacementRule, list -> {
            // The old list and its failures are replaced wholesale, and the plan is rebuilt under
            // the same lock so no reader sees a half-built plan.
            synchronized (this.cacheList) {
                this.failedAds.clear();
                this.cacheList.clear();
                this.cacheList.addAll(list);
                AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，获取加载列表成功");
                if (this.cacheList.isEmpty()) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 完整加载，加载列表为空");
                    finishLoad(context, true);
                    return;
                }
                int i = 0;
                Iterator<OptAdInfoInner> it = this.cacheList.iterator();
                while (it.hasNext()) {
                    it.next().setIndex(i);
                    i++;
                }
                rebuildLoadPlan();
            }
            EventReporter.reportLoadStart(this.adExtraInfo);
            this.startTimeMs = System.currentTimeMillis();
            dispatchLoad(context, adPlacementRule);
        });
    }

    /**
     * Only purges expired ads; the context is not used.
     */
    public final void releaseCache(Context context) {
        getCacheStore().clearExpired();
    }

    /**
     * Loads the head of list and, through handleLoadResult, continues with the next head after a
     * failure. This forms a serial chain that counts the latch down exactly once when it stops.
     */
    public final void loadInstances(final Context context, final List<OptAdInfoInner> list, final boolean skipIfCovered, final boolean markAsBid) {
        // A chain also stops once work has stopped, so stopWork ends running rounds at their next
        // step.
        if (list == null || list.isEmpty() || !this.working) {
            countDownLatchStep(context);
            return;
        }
        final OptAdInfoInner optAdInfoInner = list.get(0);
        // With skipIfCovered set, the head is skipped when the cache already holds two ads worth at
        // least as much. The chain then ends without removing the head.
        if (skipIfCovered && isHighEnoughEcpm(optAdInfoInner)) {
            countDownLatchStep(context);
            return;
        }
        BidResult bidInfo = optAdInfoInner.getBidInfo();
        // A bid whose status reads "not init" ends the chain without loading.
        if (bidInfo != null && bidInfo.getStatus() != null && bidInfo.getStatus().equals("not init")) {
            countDownLatchStep(context);
            return;
        }
        // Platform 20 receives a floor from the store: the second cached ad's eCPM, or else the
        // first's, or else 0. For example, cached [5.0, 3.0] gives 3.0, [5.0] gives 5.0, and an
        // empty store gives 0.
        if (optAdInfoInner.getPlatformId() == 20) {
            List<T> cachedAds = getCacheStore().getAds(this.placementId);
            double ecpm = cachedAds.size() > 1 ? cachedAds.get(1).getEcpm() : cachedAds.size() > 0 ? cachedAds.get(0).getEcpm() : 0.0d;
            optAdInfoInner.setCpmValueForFloor(ecpm);
        }
        AdLog.d("algorithm", "[" + this.placementId + "] 准备开始加载广告：" + optAdInfoInner.getInstanceId());
        final long currentTimeMillis = System.currentTimeMillis();
        if (AppContext.getInstance().isSpecialCode(optAdInfoInner.getPlatformId())) {
            EventReporter.reportInstanceRequest(optAdInfoInner);
        }
        final T cachedAd = createActualAd(context, this.loadTimeout, this.extraInfo, this.placementId, optAdInfoInner, null);
        AdStateListener listener = new AdStateListener() {
            @Override
            public void onAdRequested(int platformId, String messageId, OptAdInfoInner loadedAdInfo, ActualAd actualAd) {
                if (AppContext.getInstance().isSpecialCode(loadedAdInfo.getPlatformId())) {
                    EventReporter.reportInstanceResult(optAdInfoInner, System.currentTimeMillis() - currentTimeMillis, true);
                }
                handleLoadResult(context, loadedAdInfo, cachedAd, list, true, skipIfCovered, 0, 0, "", markAsBid);
            }

            @Override
            public void onAdShown(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
                if (adInfo != null) {
                    BidResult bidInfo2 = adInfo.getBidInfo();
                    if (bidInfo2 != null && bidInfo2.getHandler() != null) {
                        if (list.size() > 1) {
                            bidInfo2.getHandler().onBidWon(adInfo, list.get(1));
                        } else {
                            bidInfo2.getHandler().onBidWon(adInfo, null);
                        }
                        EventReporter.reportImpression(adInfo);
                    } else if (AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
                        EventReporter.reportImpression(adInfo);
                    }
                }
            }

            @Override
            public void reportError(int adType, int errorCode, int source, String msg, String payload) {
                if (AppContext.getInstance().isSpecialCode(optAdInfoInner.getPlatformId())) {
                    EventReporter.reportInstanceResult(optAdInfoInner, System.currentTimeMillis() - currentTimeMillis, false);
                }
                BidResult bidInfo2 = optAdInfoInner.getBidInfo();
                if (bidInfo2 != null && bidInfo2.getHandler() != null && errorCode != -2009) {
                    if (list.size() > 1) {
                        bidInfo2.getHandler().onBidLost(optAdInfoInner, list.get(1), BidLoseReason.AD_LOAD_FAIL);
                    } else {
                        bidInfo2.getHandler().onBidLost(optAdInfoInner, null, BidLoseReason.AD_LOAD_FAIL);
                    }
                }
                handleLoadResult(context, optAdInfoInner, null, list, false, skipIfCovered, errorCode, source, msg, markAsBid);
            }

            @Override
            public void onAdClosed() {
                AdCacheController.this.getCacheStore().addAd(AdCacheController.this.placementId, cachedAd);
            }

            @Override
            public void onAdClicked(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdRanked(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int ranking) {
            }

            @Override
            public void onAdShowFailed(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int platformErrorCode, String msg) {
            }

            @Override
            public void onAdReady(OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdEvent(AdBidListener adBidListener, OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdLoaded(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdExpired(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdFailed(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int platformErrorCode, String msg) {
            }

            @Override
            public void onAdRefresh(OptAdInfoInner adInfo, ActualAd actualAd) {
            }
        };
        // Bid entries are priced by their weight eCPM before loading. markAsBid, not the entry's
        // bid type, sets the bid flag that countAdsAtOrAbove and isCacheFull read.
        if (optAdInfoInner.getBidType() != 0) {
            cachedAd.setEcpm(optAdInfoInner.getWeightEcpm());
        }
        cachedAd.setBidAd(markAsBid);
        cachedAd.setListener(listener);
        cachedAd.loadAd(this.extras);
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }

    /**
     * Always starts a check, even when already working.
     */
    public void startWork(boolean internal) {
        synchronized (this.stateLock) {
            if (!this.working) {
                this.working = true;
            }
            if (internal) {
                AdLog.d("algorithm", "[" + this.placementId + "] 内部startWork");
            } else {
                AdLog.d("algorithm", "[" + this.placementId + "] 外部startWork");
            }
            // The check runs on BidExecutor under this lock. checkCache itself turns it away if a
            // round is already running.
            checkCacheOnMain(internal);
        }
    }

    /**
     * Work stops at once, so running chains end at their next step and no auto re-check remains
     * scheduled. The loading flags are released 10 seconds later unless a new check cancels that
     * first.
     */
    public void stopWork() {
        RunnableScheduledFuture<?> previousStopFuture = this.stopWorkFuture;
        if (previousStopFuture != null) {
            BidExecutor.cancel(previousStopFuture);
        }
        this.stopWorkFuture = BidExecutor.schedule(() -> {
            this.loadingFlag.set(false);
            this.loadCompleteFlag.set(true);
            AdLog.d("algorithm", "[" + this.placementId + "] stopWork10s后结束瀑布流");
        }, 10L, TimeUnit.SECONDS);
        synchronized (this.stateLock) {
            if (this.working) {
                AdLog.d("algorithm", "[" + this.placementId + "] stopWork");
                RunnableScheduledFuture<?> runnableScheduledFuture = this.refreshFuture;
                if (runnableScheduledFuture != null) {
                    BidExecutor.cancel(runnableScheduledFuture);
                }
                this.refreshFuture = null;
                this.working = false;
            }
        }
    }

    /**
     * Entry point of a round. It turns away concurrent calls, loads the placement rule and picks
     * one of three paths: end at once, full reload, or local top-up.
     */
    public void checkCache(Context context, boolean internal) {
        RunnableScheduledFuture<?> runnableScheduledFuture = this.stopWorkFuture;
        if (runnableScheduledFuture != null) {
            BidExecutor.cancel(runnableScheduledFuture);
        }
        AdLog.d("algorithm", "[" + this.placementId + "] 调用检查缓存方法checkCache[自动模式]");
        if (this.working) {
            // A rejected external call tells the listener a load is already running. In non-auto
            // mode it also queues a retry that notifyLoadEnd replays when the current round ends.
            if (!this.loadingFlag.compareAndSet(false, true)) {
                AdLog.d("algorithm", "[" + this.placementId + "] 缓存模组检查缓存中断，在运行中");
                if (!internal) {
                    TaskExecutor.getInstance().post(() -> {
                        OptAdLoadListener optAdLoadListener = this.loadListener;
                        if (optAdLoadListener != null) {
                            optAdLoadListener.cannotConcurrencyLoadByPlacementIsLoading();
                        }
                    });
                }
                if (!internal && !this.autoMode) {
                    this.retryCount++;
                }
                return;
            }
            this.loadCompleteFlag.set(false);
            RunnableScheduledFuture<?> runnableScheduledFuture2 = this.refreshFuture;
            if (runnableScheduledFuture2 != null) {
                BidExecutor.cancel(runnableScheduledFuture2);
            }
            RunnableScheduledFuture<?> runnableScheduledFuture3 = this.cacheTimeoutFuture;
            if (runnableScheduledFuture3 != null) {
                BidExecutor.cancel(runnableScheduledFuture3);
            }
            // Releases the flags after 50 seconds even if the round never reaches notifyLoadEnd.
            this.cacheTimeoutFuture = BidExecutor.schedule(() -> {
                this.loadingFlag.set(false);
                this.loadCompleteFlag.set(true);
                AdLog.d("algorithm", "[" + this.placementId + "] 50s后直接结束瀑布流");
            }, 50L, TimeUnit.SECONDS);
            AdLog.d("algorithm", "[" + this.placementId + "] 开始检测缓存");
            // These are per-round values, so success and onAdLoadFirst reflect only this round.
            this.hasLoadedAd = false;
            this.firstLoadedAd = null;
            try {
                AdPlacementData.AdPlacementRule placementRule = RemoteConfigManager.getInstance().getPlacementRule(context, this.placementId);
                if (placementRule == null) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 获取配置异常");
                    finishLoad(context, true);
                    return;
                }
                placementRule.getAdExtraInfo().prepare();
                this.extraInfo = placementRule.getAdExtraInfo().getExtra();
                this.adExtraInfo = placementRule.getAdExtraInfo();
                if (placementRule.getSetting() != null) {
                    this.binaryConfig = placementRule.getSetting().getBinaryConfig();
                }
                releaseCache(context);
                // An external check in non-auto mode with the preload bit set always reloads the
                // full list.
                if (isPreloadMode() && !this.autoMode && !internal) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 预载模式");
                    this.preloadMode = false;
                    loadFullList(context, placementRule);
                } else if (isCacheFull() && !this.preloadMode) {
                    AdLog.d("algorithm", "[" + this.placementId + "] 检测缓存时缓存已满，不进行加载，直接结束");
                    notifyLoadEnd(context, !internal, true);
                } else {
                    this.preloadMode = false;
                    if (shouldRefreshCache(placementRule)) {
                        AdLog.d("algorithm", "[" + this.placementId + "] 缓存不满，需要完整加载");
                        loadFullList(context, placementRule);
                    } else {
                        AdLog.d("algorithm", "[" + this.placementId + "] 缓存不满，需要局部加载补充");
                        loadLocalFallback(context, placementRule);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
                AdLog.d("algorithm", "[" + this.placementId + "] 算法流程报错：" + ThrowableLogHelper.exception(th));
                finishLoad(context, true);
            }
        }
    }

    /**
     * Runs checkCache on BidExecutor, not on the main thread, with the application context.
     */
    public void checkCacheOnMain(final boolean internal) {
        final Context context = AppContext.getInstance().getContext();
        BidExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdCacheController.this.checkCache(context, internal);
            }
        });
    }

    /**
     * True when at least two cached ads have an eCPM at or above the entry's weight eCPM, which is
     * checked only in multi-platform mode. A null entry counts as covered. For example, a weight
     * of 2.0 against cached [3.0, 1.0, 2.0] reaches two at the third ad.
     */
    public final boolean isHighEnoughEcpm(OptAdInfoInner optAdInfoInner) {
        if (optAdInfoInner == null) {
            return true;
        }
        if (!isMultiPlatformMode()) {
            return false;
        }
        List<T> cachedAds = getCacheStore().getAds(this.placementId);
        synchronized (cachedAds) {
            if (cachedAds.size() < 2) {
                return false;
            }
            int i = 0;
            for (T t : cachedAds) {
                if (optAdInfoInner.getWeightEcpm() <= t.getEcpm()) {
                    i++;
                }
                if (i > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void localSerialLoad(Context context, AdPlacementData.AdPlacementRule adPlacementRule) {
        AdLog.d("algorithm", "[" + this.placementId + "] 开始局部串行(bid独立)");
        // Two branches: the bid branch and a single chain over the whole sorted nonBidList, not
        // split into platform groups.
        this.countDownLatch = new CountDownLatch(2);
        runBidBranch(context, adPlacementRule);
        // When a platform already holds two non-bid ads, the non-bid chain is skipped but still
        // counts down.
        if (hasDuplicatePlatform()) {
            AdLog.d("algorithm", "[" + this.placementId + "] 非Bid类型同一平台有两个了，无需请求非Bid类型: " + this.placementId);
            countDownLatchStep(context);
        } else {
            AdLog.d("algorithm", "[" + this.placementId + "] 非Bid 总列表：" + BidRequester.describe(this.nonBidList));
            loadInstances(context, this.nonBidList, false, false);
        }
        try {
            this.countDownLatch.await();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        AdLog.d("algorithm", "[" + this.placementId + "] 局部串行结束");
        finishSerialLoad(context);
    }

    // AdLoader: the managers drive the loader through these.
    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // Mode and listener are set before the external check starts, because checkCache reads
        // both.
        this.autoMode = autoLoad;
        this.loadListener = listener;
        startWork(false);
    }

    @Override
    public boolean isAutoLoad() {
        return autoMode;
    }

    @Override
    public void pauseAutoLoad() {
        stopWork();
    }

    @Override
    public void stopAutoLoad() {
        // Clearing autoMode means later round ends no longer schedule the 30-second re-check.
        autoMode = false;
        stopWork();
    }

    @Override
    public void setExtra(String key, Object value) {
        putExtra(key, value);
    }

    @Override
    public int getStrategyMode() {
        return DEFAULT_STRATEGY_MODE;
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return loadListener;
    }
}
