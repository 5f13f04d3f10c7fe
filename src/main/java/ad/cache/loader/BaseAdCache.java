/*
 * Keeps a per-placement ad cache stocked by running a waterfall: a placement rule from remote
 * config yields a candidate list, which is split into a bid branch and per-platform non-bid groups
 * and loaded, concurrently or serially, until isCacheFull judges the stock sufficient. A round
 * starts in checkCache, which takes the loading flag, arms a 50-second watchdog and either
 * finishes at once, reloads fully through loadFull and loadConcurrent, or tops up through
 * prepareLoad and loadSerial. Each branch walks its list head first through loadBatch and
 * handleLoadResult and counts down a shared latch when it ends, so the waiting thread can run
 * finishSerial and then finishCheck. finishCheck reports to the listener and schedules the next
 * round. The candidate lists, the started, loading and loadComplete flags, configFlags and
 * retryCount are shared by these methods and by executor threads, and subclasses supply the cache
 * store and the concrete ad object.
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

import app.config.AppContext;
import sdk.ads.core.base.bid.AdBidListener;
import lib.ads.core.stat.extra.AdExtraInfo;
import sdk.ads.core.common.info.AdExtraPlatformInfo;
import adsdk.mediation.core.base.event.EventReporter;
import h.a0.a.bid.BidResult;
import sdk.ads.core.cache.CacheManager;
import app.ads.config.RemoteConfigManager;
import adsdk.mediation.core.task.BidExecutor;
import app.ads.listener.AdStateListener;
import ad.frequency.AdBidHelper;
import ad.frequency.WaterfallAlgorithm;
import sdk.ads.core.util.thread.TaskExecutor;
import ad.wrapper.BaseAd;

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
 * T is the cached ad wrapper and R the store holding the cached entries per placement; this class
 * owns only the candidate lists and the loop state, never the cached ads themselves.
 */
public abstract class BaseAdCache<T extends BaseAd<?>, R extends CacheManager<T>> implements AdLoader {
    public static final int MIX_LITE_MODE = ControllerData.STRATEGY_MODE_MIX_LITE;
    /**
     * Pending 10-second task from stopWork that marks the round finished; checkCache cancels it
     * when a new check begins.
     */
    public RunnableScheduledFuture<?> stopWorkTask;
    public long requestTime;
    /**
     * 50-second watchdog armed by checkCache that clears loading even if a round never reaches
     * finishCheck; finishCheck cancels it on a normal end.
     */
    public RunnableScheduledFuture<?> forceStopTask;
    /**
     * Next synthetic key handed to platform-4 entries in indexed mode; groupAdsByPlatform resets
     * it to 2001 before each regrouping so keys restart per round.
     */
    public int platformIndex = 2001;
    /**
     * 30-second automatic re-check scheduled by finishCheck; cancelled by stopWork, by finishCheck
     * itself and by checkCache before a new round.
     */
    public RunnableScheduledFuture<?> delayedReloadTask;
    /**
     * Full candidate list for the placement; index 0 is treated as the top rank after
     * sortByWeightEcpm, and every change to it is made under its own lock.
     */
    public final List<OptAdInfoInner> adList = new ArrayList<>();
    /**
     * Candidates that failed with error -2009; prepareLoad merges them back into nonBidAds for the
     * next partial load, and loadFull discards them.
     */
    public final List<OptAdInfoInner> failedAds = new ArrayList<>();
    /**
     * Candidates whose bid type is 1, loaded together through the bid branch.
     */
    public final List<OptAdInfoInner> bidAds = new ArrayList<>();
    /**
     * Every other non-null candidate, including ones left out of groupedAds because the cache
     * already beats them; loadSerial walks this list in place.
     */
    public final List<OptAdInfoInner> nonBidAds = new ArrayList<>();
    /**
     * One list per non-bid platform key, in first-seen order, used as parallel branches by
     * loadConcurrent.
     */
    public final List<List<OptAdInfoInner>> groupedAds = new ArrayList<>();
    /**
     * Keys of all platforms in the current candidate list (1001 for bid entries); isCacheFull
     * compares its size with the number of distinct cached keys.
     */
    public final Set<Integer> platformIds = new ArraySet<>();
    /**
     * 7 * 60 * 1000 = 420000 ms; once lastLoadTime is older than this, shouldFullReload forces a
     * full reload.
     */
    public long cacheTimeout = 7 * 60 * 1000L;
    public long lastLoadTime = 0L;
    public final Object stateLock = new Object();
    public boolean autoMode;
    /**
     * Shared by all branches of the current pass; each branch ends with one onSlotDone, and the
     * pass thread waits on it before finishing.
     */
    public CountDownLatch latch;
    public OptAdLoadListener loadListener;
    public String placementId;
    /**
     * True between startWork and stopWork; checked before any loading and before scheduling
     * follow-up rounds.
     */
    public volatile boolean started = false;
    /**
     * Guard that keeps one round running at a time; taken with compareAndSet in checkCache and
     * released by finishCheck, finishSerial or the timed tasks.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Reset when a round starts and set when it ends or a timer ends it; exposed through
     * isLoadComplete.
     */
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    public final UUID sessionId = UUID.randomUUID();
    public long lastUpdateTime = 0L;
    /**
     * Set by the first successful load of the current round; checkCache resets it, and finishCheck
     * uses it to choose between a success and a failure callback.
     */
    public volatile boolean hasLoadedAd = false;
    public volatile OptAdInfoInner firstLoadedAd = null;
    public AdExtraInfo adExtraInfo;
    public String extraInfo;
    /**
     * Instance ids from the last placement rule seen; a change forces a full reload in
     * shouldFullReload.
     */
    public String instanceIds = "";
    /**
     * Bit set read from the placement setting: bit 0 force refresh, bit 1 cleared means
     * multi-request, bit 2 indexed platform keys, bit 3 single-cache mode, bit 4 preload.
     */
    public int configFlags = 0;
    /**
     * External load requests that arrived while a round was running; finishCheck replays them one
     * per finished round.
     */
    public int retryCount = 0;
    /**
     * True until the first check picks a path, so the first check never stops early on a full
     * cache.
     */
    public boolean firstLoad = false;
    /**
     * Passed to every ad's loadAd call, so values set here reach each load request.
     */
    public final Map<String, Object> extras = new HashMap<>();

    /**
     * firstLoad is set before the listener is registered, so the first round always loads even if
     * the shared cache already looks full.
     */
    public BaseAdCache(String placementId) {
        this.firstLoad = true;
        this.placementId = placementId;
        // When an entry of this placement is used, the store calls back here; returning true tells
        // it this loader will re-check the stock.
        getCacheStore().setOnCacheUsedListener(placementId, new CacheManager.OnCacheUsedListener() {
            @Override
            public boolean onCacheUsed() {
                // Only a started loader in auto mode refills; otherwise the store is told nobody
                // handled the event.
                if (autoMode && started) {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存被用，准备重新检查");
                    checkCacheAsync(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Delegates to the store's refresh; the context is not used.
     */
    public final void refreshCache(Context context) {
        getCacheStore().refresh();
    }

    /**
     * Moves the work off the main thread because loadConcurrent blocks on latch.await; from a
     * worker thread it runs directly on the caller's thread.
     */
    public final void dispatchLoad(final Context context, final AdPlacementData.AdPlacementRule rule) {
        if (!isMainThread()) {
            loadConcurrent(context, rule);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadConcurrent(context, rule);
                }
            });
        }
    }

    /**
     * Store shared by the placement; getAds returns a list that callers lock while iterating.
     */
    public abstract R getCacheStore();

    /**
     * Decides whether another load is worthwhile by comparing the cached entries with the ranked
     * candidate list; each rule that finds the cache full or not full returns at once, in the
     * order written.
     */
    public final boolean isCacheFull() {
        List<T> cacheList = getCacheStore().getAds(placementId);

        if (cacheList != null) {
            AdLog.d("algorithm", "[" + placementId + "] isCacheFull count: " + cacheList.size());
        }
        // A hard cap: more than 22 cached entries counts as full whatever the ranking says.
        if (cacheList != null && cacheList.size() > 22) {
            AdLog.d("algorithm", "[" + placementId + "] isCacheFull 防止意外，库存大于22个，满: " + placementId);
            return true;
        }
        List<OptAdInfoInner> sortedList;
        double rankOneEcpm;
        double bidEcpm;
        // Sorts adList in place and ranks from a copy, so the bid checks below see a stable order
        // while the lock is held.
        synchronized (adList) {
            WaterfallAlgorithm.sortByWeightEcpm(adList);
            sortedList = new ArrayList<>(adList);

            rankOneEcpm = -1;
            if (!sortedList.isEmpty()) {
                rankOneEcpm = sortedList.get(0).getWeightEcpm();
            }
            bidEcpm = -1;
            OptAdInfoInner bidAd = null;
            // 是否有Bid
            boolean hasBidAd = false;
            int bidAdIndex = 0;
            // Finds only the first bid entry in rank order; bidAdIndex 0 means a bid entry holds
            // the top rank.
            for (int i = 0; i < sortedList.size(); i++) {
                OptAdInfoInner adInfo = sortedList.get(i);
                if (adInfo.getBidType() != 0) {
                    // 存在bid
                    hasBidAd = true;
                    bidAdIndex = i;
                    bidEcpm = adInfo.getWeightBidEcpm();
                    bidAd = adInfo;
                    break;
                }
            }
            // 当前加载值最大
            double maxLoadedEcpm = -1;
            // 加载完成的个数
            int loadedCount = 0;

            // Only loaded entries count here; maxLoadedEcpm stays -1 and loadedCount 0 when none
            // are loaded.
            synchronized (cacheList) {
                for (BaseAd<?> cached : cacheList) {
                    if (cached.isLoaded()) {
                        if (cached.getEcpm() > maxLoadedEcpm) {
                            maxLoadedEcpm = cached.getEcpm();
                        }
                        loadedCount++;
                    }
                }
            }

            // Example: bid weighted eCPM 5.0 and the best loaded entry 4.0 means the bid could
            // beat the stock, so not full; with the best loaded entry at 6.0 the checks go on
            // below.
            if (hasBidAd && bidEcpm > -1) {
                // 有bid广告
                if (bidEcpm > maxLoadedEcpm) {
                    return false;
                }
                // A bid in first place needs two loaded entries unless its platform is high
                // priority; a lower-ranked bid needs only one.
                if (bidAdIndex == 0) {
                    if (loadedCount < 2 && !isHighPriorityPlatform(bidAd)) {
                        AdLog.d("algorithm", "[" + placementId + "] isCacheFull Bid 缓存不满，有Bid，Bid是第一名，需要两个Bid");
                        // 缓存不满
                        return false;
                    }
                } else if (loadedCount < 1) {
                    AdLog.d("algorithm", "[" + placementId + "] isCacheFull Bid 缓存不满，有Bid，Bid不是第一名，需要一个Bid");
                    // 缓存不满
                    return false;
                }
            }
        }

        // In single-cache mode the answer depends only on whether the id of the top candidate is
        // among the cached ids; the rules below are not reached.
        if (isSingleCacheMode()) {
            synchronized (cacheList) {
                // 大于等于一个，则用所有缓存库存检测
                if (cacheList.size() >= 1) {
                    for (BaseAd<?> cached : cacheList) {
                        OptAdInfoInner cachedInfo = cached.getAdInfo();
                        // 缓存的第一个是否在排序中的第一个
                        if (adList.size() > 0 && adList.get(0).getAdId() != null && adList.get(0).getAdId().equals(cachedInfo.getAdId())) {
                            // One cached copy of the top candidate is enough to call the cache
                            // full in this mode.
                            AdLog.d("algorithm", "[" + placementId + "] isCacheFull 开启单一缓存模式，第一名在缓存中，缓存满:" + cacheList.size() + ", 第一名是：" + adList.get(0).getAdId());
                            return true;
                        }
                    }
                }
            }
            if (adList.size() > 0 && adList.get(0).getAdId() != null) {
                AdLog.d("algorithm", "[" + placementId + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满，第一名是：" + adList.get(0).getAdId());
            } else {
                AdLog.d("algorithm", "[" + placementId + "] isCacheFull 开启单一缓存模式，第一名不在缓存中，缓存不满");
            }
            // An empty adList or a null top id also lands here, so the cache is never full in this
            // mode without a ranked top.
            return false;
        }

        // Collects the distinct platform keys of cached entries for the coverage check after the
        // lock.
        Set<Integer> cachedAds = new ArraySet<>();
        synchronized (cacheList) {
            // Only multi-request mode can stop early because the two best candidates are already
            // cached.
            if (isMultiRequest()) {
                // 多广告实例模式才允许非必要不请求
                if (cacheList.size() >= 2 && adList.size() >= 2) {
                    // 缓存包含了前两名
                    boolean topOneCached = false;
                    boolean topTwoCached = false;
                    // Full when the cache holds the first and second ranked ids, or two entries
                    // with the first id; a repeated first id sets topTwoCached as well.
                    for (BaseAd<?> cached : cacheList) {
                        OptAdInfoInner cachedInfo = cached.getAdInfo();
                        // 缓存的第一个是否在排序中的第一个
                        if (adList.get(0).getAdId() != null && adList.get(0).getAdId().equals(cachedInfo.getAdId())) {
                            if (topOneCached) {
                                topTwoCached = true;
                            }
                            topOneCached = true;
                        }
                        if (adList.get(1).getAdId() != null && adList.get(1).getAdId().equals(cachedInfo.getAdId())) {
                            topTwoCached = true;
                        }
                        if (topOneCached && topTwoCached) {
                            AdLog.d("algorithm", "[" + placementId + "] isCacheFull 非必要不请求，待请求列表前两名，或者两个第一名在缓存里");
                            return true;
                        }
                    }
                }
            }

            // Counts cached entries, loaded or not, whose eCPM reaches the top candidate's
            // weighted eCPM; with an empty adList rankOneEcpm is -1, so any two entries count.
            int samePlatformCount = 0;
            for (T cached : cacheList) {
                // Example: rankOneEcpm 3.0 and cached eCPMs 3.5, 1.0, 3.0 gives a count of 2 at
                // the third entry and returns full.
                if (cached.getEcpm() >= rankOneEcpm) {
                    samePlatformCount++;
                }
                if (samePlatformCount >= 2) {
                    // 有2个视为满
                    AdLog.d("algorithm", "[" + placementId + "] isCacheFull 检测库存，已满，同一平台有两个");
                    return true;
                }
                // Keys are added only for entries visited before an early return; the set is
                // complete only when the loop finishes.
                cachedAds.add(getCacheKey(cached));
            }

            // When every candidate is on a high-priority platform, one cached entry of any kind is
            // enough.
            if (!adList.isEmpty()) {
                boolean allHighPriority = true;
                for (OptAdInfoInner info : adList) {
                    if (!isHighPriorityPlatform(info)) {
                        allHighPriority = false;
                        break;
                    }
                }
                // Also reached with one cached entry that failed the eCPM count above.
                if (allHighPriority && cacheList.size() >= 1) {
                    // 待加载列表全是高优先级平台且有库存，视为满
                    return true;
                }
            }
        }

        // Full when each platform key in the candidate list has at least one cached key to match;
        // with fewer than two keys this rule never fires.
        int platformSize = platformIds.size();
        // Example: keys {1001, 3} against cached keys {1001, 3} gives 2 >= 2, so full; keys {3}
        // alone never counts as full here.
        if (cachedAds.size() >= platformSize && platformSize >= 2) {
            // 有待加载平台，且每个平台都库存有一个，只有一个平台的场景不算
            AdLog.d("algorithm", "[" + placementId + "] isCacheFull 检测库存，已满，每个平台均有一个");
            return true;
        }

        AdLog.d("algorithm", "[" + placementId + "] isCacheFull 检测库存，库存不够");
        return false;
    }

    /**
     * Compares the current thread with the main looper's thread; dispatchLoad and
     * loadSerialOnThread use it to avoid blocking the main thread.
     */
    public final boolean isMainThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        }
        return false;
    }

    /**
     * Bit 2 of configFlags; example flags 21 (binary 10101) set bits 0, 2 and 4, so indexed mode,
     * force refresh and preload are on.
     */
    public final boolean isIndexedPlatformMode() {
        return ((configFlags >> 2) & 1) == 1;
    }

    /**
     * Bit 0; when set, shouldFullReload always returns true.
     */
    public final boolean isForceRefresh() {
        return (configFlags & 1) == 1;
    }

    /**
     * Inverted bit 1: the mode is on while the bit is clear, so flags 21 leave multi-request on
     * and flags 2 turn it off.
     */
    public final boolean isMultiRequest() {
        return (((configFlags >> 1) & 1) == 0);
    }

    public boolean isLoadComplete() {
        return loadComplete.get();
    }

    /**
     * Bit 3; when set, isCacheFull only asks whether the top candidate is cached.
     */
    public final boolean isSingleCacheMode() {
        return (((configFlags >> 3) & 1) == 1);
    }

    /**
     * Bit 4; an external, non-auto, non-retry check then skips the fullness test and reloads
     * fully.
     */
    public final boolean isPreloadMode() {
        return (((configFlags >> 4) & 1) == 1);
    }

    /**
     * Looks only at cached entries that are not loaded and returns true as soon as two of them
     * share a cache key; loaded entries never count.
     */
    public final boolean hasDuplicatePlatform() {
        List<T> list = getCacheStore().getAds(placementId);
        Set<Integer> platformSet = new ArraySet<Integer>();
        synchronized (list) {
            for (T t : list) {
                if (t.isLoaded()) {
                    continue;
                }

                int platformId = getCacheKey(t);
                if (!platformSet.contains(platformId)) {
                    platformSet.add(platformId);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first non-null candidate is taken as the winner, and every later candidate with a bid
     * handler is told it lost to it; index counts only non-null entries.
     */
    public final void notifyBidLosers() {
        try {
            synchronized (adList) {
                if (adList.isEmpty()) {
                    return;
                }
                OptAdInfoInner topAd = null;
                int index = 0;
                for (OptAdInfoInner adInfo : adList) {
                    if (adInfo == null) {
                        continue;
                    }
                    if (index == 0) {
                        topAd = adInfo;
                    }
                    if (index > 0) {
                        BidResult bidInfo = adInfo.getBidInfo();
                        if (bidInfo != null && bidInfo.getHandler() != null) {
                            bidInfo.getHandler().onBidLost(adInfo, topAd, BidLoseReason.LOST_TO_HIGHER_BIDDER);
                        }
                    }
                    index++;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds bidAds, nonBidAds, platformIds and groupedAds from adList; callers hold the adList
     * lock or call it after loadFull has filled the list.
     */
    public final void groupAdsByPlatform() {
        if (adList.isEmpty()) {
            return;
        }
        // Highest cached eCPM per cache key, so a candidate that cannot beat what a platform
        // already has cached stays out of its group.
        Map<Integer, Double> cacheEcpmByPlatform = new HashMap<Integer, Double>();
        List<T> cacheList = getCacheStore().getAds(placementId);
        synchronized (cacheList) {
            for (T cached : cacheList) {
                int platformId = getCacheKey(cached);
                double ecpm = cached.getEcpm();
                if (cacheEcpmByPlatform.containsKey(platformId)) {
                    Double saved = cacheEcpmByPlatform.get(platformId);
                    if (saved != null && ecpm > saved) {
                        cacheEcpmByPlatform.put(platformId, ecpm);
                    }
                } else {
                    cacheEcpmByPlatform.put(platformId, ecpm);
                }
            }
        }

        // Restarts synthetic keys, so assignPlatformKey below numbers platform-4 entries from 2001
        // again in list order.
        platformIndex = 2001;
        groupedAds.clear();
        platformIds.clear();
        bidAds.clear();
        nonBidAds.clear();
        Map<Integer, Integer> platformGroupIndex = new HashMap<Integer, Integer>();
        int groupIndex = 0;
        synchronized (adList) {
            List<OptAdInfoInner> copy = new ArrayList<OptAdInfoInner>(adList);
            for (OptAdInfoInner optAdInfo : copy) {
                if (optAdInfo == null) {
                    continue;
                }
                // Only bid type 1 goes to the bid branch, all under the single key 1001; other bid
                // types are treated as non-bid here.
                if (optAdInfo.getBidType() == 1) {
                    platformIds.add(1001);
                    bidAds.add(optAdInfo);
                } else {
                    nonBidAds.add(optAdInfo);
                    int platformId = assignPlatformKey(optAdInfo);
                    platformIds.add(platformId);
                    // The candidate still stays in nonBidAds and platformIds; it is only kept out
                    // of the concurrent groups.
                    if (cacheEcpmByPlatform.containsKey(platformId)) {
                        Double saved = cacheEcpmByPlatform.get(platformId);
                        // Example: a platform with a cached entry at 4.0 drops a candidate
                        // weighted at 4.0 or less from its group, while one at 4.5 is grouped.
                        if (saved != null && optAdInfo.getWeightEcpm() <= saved) {
                            continue;
                        }
                    }
                    // Groups keep candidate order, so with adList already sorted each group's head
                    // is its platform's best remaining candidate.
                    if (!platformGroupIndex.containsKey(platformId)) {
                        platformGroupIndex.put(platformId, groupIndex);
                        List<OptAdInfoInner> group = new ArrayList<OptAdInfoInner>();
                        groupedAds.add(group);
                        group.add(optAdInfo);
                        groupIndex++;
                    } else {
                        Integer existingGroup = platformGroupIndex.get(platformId);
                        if (existingGroup != null && existingGroup < groupedAds.size()) {
                            groupedAds.get(existingGroup).add(optAdInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * The 10-second task ends the round unless a new checkCache cancels it first; it is scheduled
     * even if the loader was not started.
     */
    public void stopWork() {
        this.stopWorkTask = BidExecutor.schedule(() -> {
            loading.set(false);
            loadComplete.set(true);
            AdLog.d("algorithm", "[" + placementId + "] stopWork10s后结束瀑布流");
        }, 10, TimeUnit.SECONDS);
        // Clearing started stops follow-up rounds and new loads; a round already running finishes
        // its branches and reports without the cleanup path.
        synchronized (stateLock) {
            if (started) {
                AdLog.d("algorithm", "[" + placementId + "] stopWork");
                if (this.delayedReloadTask != null) {
                    BidExecutor.cancel(this.delayedReloadTask);
                }
                this.delayedReloadTask = null;
                started = false;
            }
        }
    }

    /**
     * Always triggers an asynchronous check, even if already started; internal is passed on as the
     * retry flag, so an external call counts as a user request.
     */
    public void startWork(boolean internal) {
        synchronized (stateLock) {
            if (!started) {
                started = true;
            }
            if (internal) {
                AdLog.d("algorithm", "[" + placementId + "] 内部startWork");
            } else {
                AdLog.d("algorithm", "[" + placementId + "] 外部startWork");
            }
            checkCacheAsync(internal);
        }
    }

    /**
     * Cache key for a cached entry: bid entries all share 1001, indexed platform-4 entries use the
     * index stored by assignPlatformKey, and others use the platform id.
     */
    public final int getCacheKey(T cached) {
        OptAdInfoInner info = cached.getAdInfo();
        int cacheKey = info.getPlatformId();
        // Reads back the index assignPlatformKey stored, so keys of cached entries line up with
        // the keys of the candidates that produced them.
        if (isIndexedPlatformMode() && cacheKey == 4 && info.getAdExtraPlatformInfo() != null) {
            cacheKey = info.getAdExtraPlatformInfo().getPlatformIndex();
        }
        // The bid test runs last, so a bid entry maps to 1001 even when an indexed key was found
        // above.
        if (info.getBidInfo() != null && info.getBidType() != 0) {
            return 1001;
        }
        return cacheKey;
    }

    /**
     * Example in indexed mode: three platform-4 candidates in list order get 2001, 2002 and 2003,
     * each in its own group; other platforms keep their id.
     */
    public final int assignPlatformKey(OptAdInfoInner adInfo) {
        int platformId = adInfo.getPlatformId();
        if (isIndexedPlatformMode() && platformId == 4) {
            // The key is written into the candidate's extra platform info, creating it if absent,
            // so getCacheKey can recover it once the ad is cached.
            if (adInfo.getAdExtraPlatformInfo() == null) {
                adInfo.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            platformId = platformIndex;
            adInfo.getAdExtraPlatformInfo().setPlatformIndex(platformIndex);
            platformIndex++;
        }
        return platformId;
    }

    /**
     * Returns true when the candidate cannot enter the top two: at least two cached entries
     * already match or beat its weighted eCPM.
     */
    public final boolean isTopTwoCandidate(OptAdInfoInner adInfo) {
        // A null candidate also answers true, so the concurrent branch is skipped instead of
        // loading it.
        if (adInfo == null) {
            return true;
        }
        // Outside multi-request mode no candidate is ever skipped on this ground.
        if (!isMultiRequest()) {
            return false;
        }
        List<T> cacheList = getCacheStore().getAds(placementId);
        synchronized (cacheList) {
            if (cacheList.size() >= 2) {
                int passCount = 0;
                for (BaseAd<?> cached : cacheList) {
                    // Example: candidate 3.0 against cached eCPMs 5.0, 4.0, 1.0 reaches passCount
                    // 2 at the second entry and returns true; against 5.0, 2.0 it returns false.
                    if (adInfo.getWeightEcpm() <= cached.getEcpm()) {
                        passCount++;
                    }
                    if (passCount > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Entry point of each round: takes the loading guard, refreshes config and flags, then
     * finishes early, reloads fully or tops up; every path that took the guard ends in
     * finishCheck, directly or through a load path.
     */
    public void checkCache(final Context context, final boolean retry) {
        // A check arriving within 10 seconds of stopWork cancels the pending finish task.
        if (this.stopWorkTask != null) {
            BidExecutor.cancel(this.stopWorkTask);
        }
        AdLog.d("algorithm", "[" + placementId + "] " + "调用检查缓存方法checkCache[自动模式-Lite]");
        // Returns before touching the loading guard, so a stopped loader leaves the state as
        // stopWork set it.
        if (!started) {
            return;
        }
        // Only one round at a time; a second caller is told the placement is busy unless it is a
        // retry.
        if (!loading.compareAndSet(false, true)) {
            AdLog.d("algorithm", "[" + placementId + "] 缓存模组检查缓存中断，在运行中");
            if (loadListener != null && !retry) {
                TaskExecutor.getInstance().post(() -> loadListener.cannotConcurrencyLoadByPlacementIsLoading());
            }
            // An external request on a non-auto loader is counted so finishCheck replays it after
            // the current round ends.
            if (!retry && !autoMode) {
                retryCount++;
            }
            return;
        }

        // Timers from an earlier round are cancelled before a new watchdog is armed, so only one
        // watchdog can end this round.
        loadComplete.set(false);
        if (this.delayedReloadTask != null) {
            BidExecutor.cancel(this.delayedReloadTask);
        }

        if (this.forceStopTask != null) {
            BidExecutor.cancel(this.forceStopTask);
        }

        // After 50 seconds the guard is released even if a branch is still waiting; the load
        // threads themselves are not stopped.
        this.forceStopTask = BidExecutor.schedule(() -> {
            loading.set(false);
            loadComplete.set(true);
            AdLog.d("algorithm", "[" + placementId + "] 50s后直接结束瀑布流");
        }, 50, TimeUnit.SECONDS);

        AdLog.d("algorithm", "[" + placementId + "] 开始检测缓存");

        // Per-round results; finishCheck and finishSerial read them to decide what to report and
        // whether to reload at once.
        hasLoadedAd = false;
        firstLoadedAd = null;

        try {
            // A missing rule ends the round through endLoad with cleanup, which posts a failure
            // callback if a listener is set.
            AdPlacementData.AdPlacementRule placementRule = RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
            if (placementRule == null) {
                AdLog.d("algorithm", "[" + placementId + "] 获取配置异常");
                endLoad(context, true);
                return;
            }
            // prepare is called before the extra string is read, so extraInfo and adExtraInfo hold
            // the prepared values.
            placementRule.getAdExtraInfo().prepare();
            this.extraInfo = placementRule.getAdExtraInfo().getExtra();
            this.adExtraInfo = placementRule.getAdExtraInfo();

            if (placementRule.getSetting() != null) {
                // Flags change only when the rule has a setting; otherwise the previous round's
                // flags stay in force.
                this.configFlags = placementRule.getSetting().getBinaryConfig();
            }
            // The store is refreshed before isCacheFull reads it, so the fullness test sees
            // current entries.
            refreshCache(context);

            // Preload mode reloads everything on an external request even if the cache is full;
            // retries and auto rounds take the normal path.
            if (isPreloadMode() && !autoMode && !retry) {
                AdLog.d("algorithm", "[" + placementId + "] 预载模式");
                firstLoad = false;
                loadFull(context, placementRule);
            } else if (isCacheFull() && !firstLoad) {
                AdLog.d("algorithm", "[" + placementId + "] 检测缓存时缓存已满，不进行加载，直接结束");
                // sync is true, so finishCheck reports success when the cache has entries even
                // though nothing was loaded; retry rounds pass cleanup false and report nothing.
                finishCheck(context, retry ? false : true, true);
            } else {
                firstLoad = false;
                if (shouldFullReload(placementRule)) {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存不满，需要完整加载");
                    loadFull(context, placementRule);
                } else {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存不满，需要局部加载补充");
                    prepareLoad(context, placementRule);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            AdLog.d("algorithm", "[" + placementId + "] 算法流程报错：" + ThrowableLogHelper.exception(t));
            endLoad(context, true);
        }
    }

    /**
     * Runs checkCache on the bid executor with the application context, so callers on any thread
     * never block on a round.
     */
    public void checkCacheAsync(final boolean retry) {
        final Context context = AppContext.getInstance().getContext();
        BidExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkCache(context, retry);
            }
        });
    }

    /**
     * Ends a round without counting existing cache as a success, so a success callback needs a
     * load in this round.
     */
    public final void endLoad(Context context, boolean cleanup) {
        finishCheck(context, cleanup, false);
    }

    /**
     * True for platforms 10, 24, 12, 22, 7, 23 and 17 in every ad type, for 14 only with ad types
     * 2, 4 or 5, and for 20 only with ad type 4; null is never high priority.
     */
    public final boolean isHighPriorityPlatform(OptAdInfoInner adInfo) {
        if (adInfo == null) {
            return false;
        }

        if (adInfo.getPlatformId() == 10 ||
            adInfo.getPlatformId() == 24 ||
            adInfo.getPlatformId() == 12 ||
            adInfo.getPlatformId() == 22 ||
            adInfo.getPlatformId() == 7 ||
            adInfo.getPlatformId() == 23 ||
            adInfo.getPlatformId() == 17 ||
            adInfo.getPlatformId() == 14 && (adInfo.getAdType() == 2 || adInfo.getAdType() == 4 || adInfo.getAdType() == 5)
            || adInfo.getAdType() == 4 && adInfo.getPlatformId() == 20) {
            return true;
        }
        return false;
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }

    /**
     * Partial reload: reuses the lists from the last grouping, brings back -2009 failures and
     * loads serially without fetching a new list.
     */
    public final void prepareLoad(final Context context, final AdPlacementData.AdPlacementRule placementRule) {
        // Failed candidates rejoin nonBidAds without duplicates and are ranked again with the
        // rest; failedAds is then emptied.
        if (!failedAds.isEmpty()) {
            synchronized (nonBidAds) {
                for (OptAdInfoInner failed : failedAds) {
                    if (!nonBidAds.contains(failed)) {
                        nonBidAds.add(failed);
                    }
                }
                WaterfallAlgorithm.sortByWeightEcpm(nonBidAds);
            }
            failedAds.clear();
        } else {
            synchronized (nonBidAds) {
                WaterfallAlgorithm.sortByWeightEcpm(nonBidAds);
            }
        }

        // With nothing left in either list the round ends with a failure report unless an ad
        // loaded earlier in it.
        if (nonBidAds.isEmpty() && bidAds.isEmpty()) {
            AdLog.d("algorithm", "[" + placementId + "] 局部加载，没有可用的广告list");
            endLoad(context, true);
            return;
        }

        // 重新编排所有ad顺序
        int adIndex = 0;
        // Renumbers candidates from 0 in current adList order, since entries may have been removed
        // or added since the last full load.
        for (OptAdInfoInner adInfo : adList) {
            adInfo.setIndex(adIndex);
            adIndex++;
        }

        EventReporter.reportLoadStart(adExtraInfo);
        lastUpdateTime = System.currentTimeMillis();
        // lastUpdateTime set just above is the start point for the duration reported in
        // finishSerial.
        loadSerialOnThread(context, placementRule);
    }

    /**
     * Closes a load pass: decides on an immediate refill, notifies bid losers, reports the pass
     * and hands over to finishCheck.
     */
    public final void finishSerial(Context context) {

        // An immediate refill needs a load in this round, auto mode, a cache that is still not
        // full and no two unloaded entries on one key.
        boolean needReload = hasLoadedAd && autoMode && !isCacheFull() && !hasDuplicatePlatform();
        // The guard is released here so the check queued at the end can take it; finishCheck
        // releases it again in any case.
        if (needReload) {
            loadComplete.set(true);
            loading.set(false);
        }

        notifyBidLosers();

        // A stopped loader ends without the cleanup path, so no callback reaches the listener and
        // no duration is reported.
        if (started) {
            long duration = System.currentTimeMillis() - lastUpdateTime;
            EventReporter.reportLoadEnd(duration, hasLoadedAd, adExtraInfo);
            endLoad(context, true);
        } else {
            endLoad(context, false);
        }

        if (needReload) {
            checkCacheAsync(true);
        }
    }


    /**
     * Releases the round and reports to the listener when cleanup is set; sync counts a non-empty
     * cache as success even if this round loaded nothing.
     */
    public final void finishCheck(Context context, boolean cleanup, boolean sync) {
        AdLog.d("algorithm", "[" + placementId + "] 算法流程结束，结束");
        AdLog.d("algorithm", "[" + placementId + "] =========================");
        // Example: a round with no new load but sync true and two cached entries reports success
        // with the first cached entry's info.
        boolean outerLoaded = this.hasLoadedAd || sync;

        // Released before listeners and rescheduling, so a check started from here can take the
        // guard.
        loading.set(false);
        loadComplete.set(true);

        if (this.forceStopTask != null) {
            BidExecutor.cancel(this.forceStopTask);
        }

        // Callbacks are posted through TaskExecutor rather than called directly on the loader
        // thread.
        if (cleanup) {
            if (outerLoaded) {
                List<T> newCache = getCacheStore().getAds(placementId);
                // Success needs a non-empty cache; an empty one reports ERROR_LOAD_WF_NO_AD even
                // when this round loaded an ad.
                if (newCache != null && newCache.size() != 0) {
                    if (loadListener != null) {
                        TaskExecutor.getInstance().post(() -> loadListener.onAdLoadEnd(
                                OptStatus.STATUS_SUCCESS, newCache.get(0).getAd().getAdInfo(), null));
                    }
                } else if (loadListener != null) {
                    TaskExecutor.getInstance().post(() -> loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                            new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0,
                                    OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg())));
                }
            } else if (loadListener != null) {
                TaskExecutor.getInstance().post(() -> loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null,
                        new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0,
                                OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg())));
            }
        }

        // Follow-up rounds are scheduled only while started; a replayed external request takes
        // priority over the automatic 30-second re-check.
        if (started) {
            if (this.delayedReloadTask != null) {
                BidExecutor.cancel(this.delayedReloadTask);
            }

            // Auto mode with no queued requests schedules the next check 30 seconds out, as a
            // retry.
            if (autoMode && retryCount == 0) {
                this.delayedReloadTask = BidExecutor.schedule(() -> checkCacheAsync(true), 30, TimeUnit.SECONDS);
            } else if (retryCount > 0) {
                retryCount -= 1;
                if (retryCount < 0) {
                    retryCount = 0;
                }

                checkCacheAsync(false);
            }
        }
    }

    /**
     * Full reload pass run off the main thread: the bid branch and every platform group load in
     * parallel, then the thread waits for all of them.
     */
    public final void loadConcurrent(Context context, AdPlacementData.AdPlacementRule placementRule) {
        // Stamps the full reload time and timeout that shouldFullReload compares against.
        this.cacheTimeout = 7 * 60 * 1000L;
        this.lastLoadTime = System.currentTimeMillis();

        // One count per group plus one for the bid branch, so the count is at least 1; with no
        // groups only the bid branch is waited for.
        int times = groupedAds.size() + 1;
        if (times > 0) {
            latch = new CountDownLatch(times);
            AdLog.d("algorithm", "[" + placementId + "] " + "开始全局并发，bid分支");
            loadBidAds(context, placementRule);
            for (List<OptAdInfoInner> ads : groupedAds) {
                AdLog.d("algorithm", "[" + placementId + "] " + "开始全局并发，非bid分支");
                loadBatch(context, ads, true, false);
            }
            try {
                // Blocks until each branch has called onSlotDone; an interrupt only prints the
                // trace and lets the pass continue.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // In auto mode a cache still short after the parallel pass gets a serial top-up; otherwise
        // the pass ends through finishSerial.
        if (autoMode && !isCacheFull()) {
            AdLog.d("algorithm", "[" + placementId + "] " + "全局并发结束，库存不够，开始串行(bid独立)");
            loadSerialOnThread(context, placementRule);
        } else {
            AdLog.d("algorithm", "[" + placementId + "] " + "全局并发结束，库存够了或者非auto，结束");
            finishSerial(context);
        }
    }

    /**
     * Counts loaded cached entries whose eCPM reaches the target and returns the count as a
     * double.
     */
    public final double countCachedAtLeast(double targetEcpm) {
        List<T> cacheList = getCacheStore().getAds(placementId);
        int count = 0;
        synchronized (cacheList) {
            for (BaseAd<?> cached : cacheList) {
                if (cached.isLoaded() && cached.getEcpm() >= targetEcpm) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Example: bid 3.0 with top candidate 4.0 and loaded cache 5.0, 3.5 gives count 2 and no load;
     * a bid of 4.5 above a top of 4.0 always loads.
     */
    public final boolean needsMoreBids(double currentBidEcpm, double topEcpm) {
        return countCachedAtLeast(currentBidEcpm) < 2 || currentBidEcpm > topEcpm;
    }

    /**
     * Bid branch: requests bids for a copy of bidAds, merges the answer into adList and loads the
     * bid list only when the cache still needs it; it ends with one onSlotDone.
     */
    public final void loadBidAds(final Context context, final AdPlacementData.AdPlacementRule placementRule) {
        // An empty bid list or a stopped loader closes the branch at once so the latch can still
        // reach zero.
        if (bidAds.isEmpty() || !started) {
            AdLog.d("algorithm", "[" + placementId + "] " + "bid分支，无bid类型广告");
            onSlotDone(context);
            return;
        }

        AdLog.d("algorithm", "[" + placementId + "] Bid 前Bid列表：" + AdBidHelper.describe(bidAds));
        // The copy handed to requestBids is read again in the callback, so only what it holds then
        // is treated as the bid result.
        final List<OptAdInfoInner> bidList = new ArrayList<OptAdInfoInner>(bidAds);
        AdLog.d("algorithm", "[" + placementId + "] " + "bid分支，开始bid");
        AdBidHelper.requestBids(context, placementRule, bidList, bidResults -> {
            AdLog.d("algorithm", "[" + placementId + "] " + "bid分支，bid完成");
            // When no bid remains, every bid-type candidate is dropped from adList before the
            // branch closes.
            if (bidList.isEmpty()) {
                AdLog.d("algorithm", "[" + placementId + "] " + "bid分支，bid完成，加载列表为空");
                synchronized (adList) {
                    Iterator<OptAdInfoInner> iter = adList.iterator();
                    while (iter.hasNext()) {
                        OptAdInfoInner ad = iter.next();
                        if (ad.getBidType() != 0) {
                            iter.remove();
                        }
                    }
                }
                onSlotDone(context);
                return;
            }
            // Bid candidates missing from the result are removed, returned ones are added if
            // absent, and the list is ranked again under its lock.
            synchronized (adList) {
                Iterator<OptAdInfoInner> iterator = adList.iterator();
                while (iterator.hasNext()) {
                    OptAdInfoInner cur = iterator.next();
                    if (cur.getBidType() != 0) {
                        if (!bidList.contains(cur)) {
                            iterator.remove();
                        }
                    }
                }
                for (OptAdInfoInner bidInfo : bidList) {
                    if (!adList.contains(bidInfo)) {
                        adList.add(bidInfo);
                    }
                }
                // Re-ranking here means notifyBidLosers and later isCacheFull checks see the bid
                // prices in the ranking.
                WaterfallAlgorithm.sortByWeightEcpm(adList);
            }

            AdLog.d("algorithm", "[" + placementId + "] Bid 后总列表：" + AdBidHelper.describe(adList));
            AdLog.d("algorithm", "[" + placementId + "] Bid 后Bid列表：" + AdBidHelper.describe(bidList));
            // Compares the first bid after the callback with the new top of adList; both lists are
            // non-empty here, since bidList was checked above and its entries are in adList.
            if (needsMoreBids(bidList.get(0).getWeightEcpm(), adList.get(0).getWeightEcpm())) {
                AdLog.d("algorithm", "[" + placementId + "] Bid 需要执行Bid类型加载并缓存");
                // Bid loads run serially and pass reloadAfter true to loadBatch.
                loadBatch(context, bidList, false, true);
            } else {
                AdLog.d("algorithm", "[" + placementId + "] Bid 不 需要执行Bid类型加载并缓存 线程结束");
                onSlotDone(context);
            }
        });
    }

    /**
     * Like dispatchLoad, keeps the blocking loadSerial off the main thread.
     */
    public final void loadSerialOnThread(final Context context, final AdPlacementData.AdPlacementRule placementRule) {
        if (!isMainThread()) {
            loadSerial(context, placementRule);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSerial(context, placementRule);
                }
            });
        }
    }

    /**
     * Partial reload pass: the bid branch and one walk through nonBidAds, waited on through a
     * two-count latch, then finishSerial.
     */
    public final void loadSerial(Context context, AdPlacementData.AdPlacementRule placementRule) {
        AdLog.d("algorithm", "[" + placementId + "] " + "开始局部串行(bid独立)");
        // Exactly two branches: loadBidAds and the non-bid walk below each count down once.
        latch = new CountDownLatch(2);
        loadBidAds(context, placementRule);

        // Two unloaded cache entries on one key skip the non-bid walk for this pass.
        if (hasDuplicatePlatform()) {
            AdLog.d("algorithm", "[" + placementId + "] " + "非Bid类型同一平台有两个了，无需请求非Bid类型: " + placementId);
            onSlotDone(context);
        } else {
            AdLog.d("algorithm", "[" + placementId + "] " + "非Bid 总列表：" + AdBidHelper.describe(nonBidAds));
            // Passes nonBidAds itself, so failed candidates are removed from it as the walk goes
            // on.
            loadBatch(context, nonBidAds, false, false);
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AdLog.d("algorithm", "[" + placementId + "] " + "局部串行结束");
        finishSerial(context);
    }

    /**
     * Full reload: fetches a new candidate list asynchronously, replaces adList, regroups and
     * starts the concurrent pass from the callback.
     */
    public final void loadFull(final Context context, final AdPlacementData.AdPlacementRule placementRule) {
        AdLog.d("algorithm", "[" + placementId + "] 完整加载，开始获取加载列表");
        AdBidHelper.fetchLoadList(context, placementRule, loadedList -> {
            synchronized (adList) {
                // Old failures are dropped because the new list replaces every candidate.
                failedAds.clear();
                adList.clear();
                adList.addAll(loadedList);
                AdLog.d("algorithm", "[" + placementId + "] 完整加载，获取加载列表成功");
                if (!adList.isEmpty()) {
                    int indexNum = 0;
                    for (OptAdInfoInner info : adList) {
                        info.setIndex(indexNum);
                        indexNum++;
                    }
                    // Runs while the adList lock is held, so the groups are built from the list
                    // just installed.
                    groupAdsByPlatform();
                } else {
                    AdLog.d("algorithm", "[" + placementId + "] 完整加载，加载列表为空");
                    // An empty list ends the round before any load start is reported.
                    endLoad(context, true);
                    return;
                }
            }
            EventReporter.reportLoadStart(adExtraInfo);
            lastUpdateTime = System.currentTimeMillis();
            dispatchLoad(context, placementRule);
        });
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Builds the concrete cached ad for one candidate; loadBatch passes a null listener here and
     * sets its own before loading.
     */
    public abstract T createAd(Context context, long requestTime, String extraInfo, String placementId, OptAdInfoInner adInfo, AdStateListener listener);

    /**
     * Loads the head of batch; on failure handleLoadResult removes it and calls back in, so the
     * list is walked in order until one loads or it runs out.
     */
    public final void loadBatch(final Context context, List<OptAdInfoInner> batch, boolean isConcurrent, boolean reloadAfter) {
        // Each early exit still counts down the latch once, so the pass never waits for a branch
        // that did not start.
        if (batch == null || batch.isEmpty() || !started) {
            onSlotDone(context);
            return;
        }
        final OptAdInfoInner adInfo = batch.get(0);
        // In a concurrent group, a head that cannot reach the top two of the cache ends the whole
        // group without trying later entries.
        if (isConcurrent && isTopTwoCandidate(adInfo)) {
            onSlotDone(context);
            return;
        }
        // A bid result whose payload is the string "not init" is not loaded, and the branch ends.
        if (adInfo.getBidInfo() != null && adInfo.getBidInfo().getPayload() != null && adInfo.getBidInfo().getPayload().equals("not init")) {
            onSlotDone(context);
            return;
        }

        // Platform 20 gets a floor from the cache: the second entry's eCPM, or the first when only
        // one is cached, else 0; cache eCPMs 6.0, 4.0, 2.0 give 4.0.
        if (adInfo.getPlatformId() == 20) {
            double ecpm = 0;
            List<T> newCacheList = getCacheStore().getAds(placementId);
            if (newCacheList.size() > 1) {
                ecpm = newCacheList.get(1).getEcpm();
            } else if (newCacheList.size() > 0) {
                ecpm = newCacheList.get(0).getEcpm();
            }

            adInfo.setCpmValueForFloor(ecpm);
        }

        AdLog.d("algorithm", "[" + placementId + "] 准备开始加载广告：" + adInfo.getInstanceId());
        final long startTimestamp = System.currentTimeMillis();
        // Request and result events for platforms that isSpecialCode accepts are reported with the
        // time since startTimestamp.
        if (AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
            EventReporter.reportInstanceRequest(adInfo);
        }
        final T item = createAd(context, requestTime, extraInfo, placementId, adInfo, null);
        AdStateListener listener = new AdStateListener() {
            @Override
            public void onAdRequested(int platformId, String id, OptAdInfoInner loadedAdInfo, ActualAd actualAd) {
                if (AppContext.getInstance().isSpecialCode(loadedAdInfo.getPlatformId())) {
                    long loadingTime = System.currentTimeMillis() - startTimestamp;
                    EventReporter.reportInstanceResult(adInfo, loadingTime, true);
                }

                // onAdRequested is the success path here: the load result goes to handleLoadResult
                // as loaded.
                handleLoadResult(context, loadedAdInfo, item, batch, true, isConcurrent, 0, 0, "", reloadAfter);
            }

            @Override
            public void onAdExpired(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
                if (adInfo != null) {
                    BidResult bidInfo = adInfo.getBidInfo();
                    if (bidInfo != null && bidInfo.getHandler() != null) {
                        // The next candidate in the batch, if any, is passed as the runner-up to
                        // the bid win notice.
                        if (batch.size() > 1) {
                            bidInfo.getHandler().onBidWon(adInfo, batch.get(1));
                        } else {
                            bidInfo.getHandler().onBidWon(adInfo, null);
                        }
                        EventReporter.reportImpression(adInfo);
                    } else if (AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
                        EventReporter.reportImpression(adInfo);
                    }
                }
            }

            @Override
            public void reportError(int platformId, int errorCode, int source, String message, String error) {

                if (AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
                    long loadingTime = System.currentTimeMillis() - startTimestamp;
                    EventReporter.reportInstanceResult(adInfo, loadingTime, false);
                }

                BidResult bidInfo = adInfo.getBidInfo();
                // Error -2009 sends no loss notice; such candidates are kept in failedAds for a
                // later partial load instead.
                if (bidInfo != null && bidInfo.getHandler() != null && errorCode != -2009) {
                    // The reference passed with the loss is batch[1] when the failing ad is at the
                    // head, otherwise batch[0].
                    int winnerIndex = batch.indexOf(adInfo) == 0 ? 1 : 0;
                    if (batch.size() > winnerIndex) {
                        bidInfo.getHandler().onBidLost(adInfo, batch.get(winnerIndex), BidLoseReason.AD_LOAD_FAIL);
                    } else {
                        bidInfo.getHandler().onBidLost(adInfo, null, BidLoseReason.AD_LOAD_FAIL);
                    }
                }

                handleLoadResult(context, adInfo, null, batch, false, isConcurrent, errorCode, source, message, reloadAfter);
            }

            @Override
            public void onAdClosed() {
                // The item is put into the store again when this callback fires.
                getCacheStore().addAd(placementId, item);
            }

            @Override
            public void onAdReady(OptAdInfoInner adInfo, ActualAd actualAd) {

            }

            @Override
            public void onAdLoaded(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdFailed(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int platformErrorCode, String msg) {
            }

            @Override
            public void onAdShown(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {

            }

            @Override
            public void onAdRanked(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int index) {
            }

            @Override
            public void onAdClicked(int platformId, OptAdInfoInner adInfo, ActualAd actualAd) {

            }

            @Override
            public void onAdShowFailed(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int platformErrorCode, String msg) {
            }

            @Override
            public void onAdRefresh(OptAdInfoInner adInfo, ActualAd actualAd) {
            }

            @Override
            public void onAdEvent(AdBidListener event, OptAdInfoInner adInfo, ActualAd actualAd) {

            }
        };

        // Bid candidates carry their price before loading; non-bid ones get theirs in
        // recordLoadResult after success.
        if (adInfo.getBidType() != 0) {
            item.setEcpm(adInfo.getWeightEcpm());
        }
        item.setLoaded(reloadAfter);
        item.setListener(listener);
        // extras are passed on every request, so values set through setExtra apply to later loads.
        item.loadAd(extras);
    }

    /**
     * Records the outcome and either ends the branch or moves to the next candidate; example:
     * batch A, B, C with A failing and B loading ends the branch without requesting C.
     */
    public final void handleLoadResult(Context context, OptAdInfoInner adInfo, T item, List<OptAdInfoInner> batch,
                                  boolean isLoaded, boolean isConcurrent, int errorCode, int source, String msg,
                                  boolean reloadAfter) {
        try {
            recordLoadResult(context, adInfo, item, isLoaded, errorCode, source, msg);
            if (isLoaded) {
                onSlotDone(context);
            } else if (adList.contains(adInfo) || batch.contains(adInfo)) {
                synchronized (nonBidAds) {
                    nonBidAds.remove(adInfo);
                }
                synchronized (adList) {
                    adList.remove(adInfo);
                }
                batch.remove(adInfo);
                // Only -2009 failures are kept for retry, and each at most once.
                if (errorCode == -2009 && !failedAds.contains(adInfo)) {
                    failedAds.add(adInfo);
                }

                // An exhausted batch ends the branch with nothing loaded from it.
                if (batch.isEmpty()) {
                    onSlotDone(context);
                } else {
                    loadBatch(context, batch, isConcurrent, reloadAfter);
                }
            }
        } catch (Exception ignored) {
            // Any exception while handling a result closes the branch so the waiting pass thread
            // is released.
            onSlotDone(context);
        }
    }

    /**
     * Called once at the end of each branch; the pass thread waits until all counts are gone.
     */
    public final void onSlotDone(Context context) {
        latch.countDown();
    }

    /**
     * Stores a successful ad in the cache, posts per-instance results to an extended listener and
     * tracks the first load of the round; both paths refresh the store.
     */
    public final void recordLoadResult(final Context context, final OptAdInfoInner adInfo, final T item, boolean isLoaded,
                                  int errorCode, int source, String msg) {
        if (isLoaded) {
            // Non-bid ads take their weighted eCPM only once loaded, so cache comparisons use that
            // value.
            if (adInfo.getBidType() == 0) {
                item.setEcpm(adInfo.getWeightEcpm());
            }
            getCacheStore().addAd(placementId, item);
            AdLog.d("algorithm", "[" + placementId + "] 加载广告成功：" + adInfo.getInstanceId());
            // hasLoadedAd is still false on the first success of the round, so onAdLoadFirst is
            // posted once per round.
            if (!hasLoadedAd && loadListener != null) {
                TaskExecutor.getInstance().post(() -> loadListener.onAdLoadFirst(item.getAd().getAdInfo()));
            }
            if (loadListener instanceof OptAdLoadExListener) {
                final OptAdInfo optAdInfo = new OptAdInfo();
                optAdInfo.setValueFromInner(adInfo);
                TaskExecutor.getInstance().post(() -> ((OptAdLoadExListener) loadListener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, optAdInfo, null));
            }

            hasLoadedAd = true;
            if (firstLoadedAd == null) {
                firstLoadedAd = adInfo;
                System.currentTimeMillis();
            }
        } else {
            if (loadListener instanceof OptAdLoadExListener) {
                final OptAdInfo optAdInfo = new OptAdInfo();
                optAdInfo.setValueFromInner(adInfo);
                TaskExecutor.getInstance().post(() -> ((OptAdLoadExListener) loadListener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, optAdInfo, new OptAdError(errorCode, source, msg)));
            }
            AdLog.d("algorithm", "[" + placementId + "] 加载广告失败：" + adInfo.getInstanceId());
        }

        // Refreshes after success and failure alike, so the next fullness test sees the store's
        // current state.
        getCacheStore().refresh();
    }

    /**
     * Decides full versus partial reload; the conditions are not short-circuited, so
     * consumeChangedFlag and the instanceIds update run on every call.
     */
    public final boolean shouldFullReload(AdPlacementData.AdPlacementRule placementRule) {
        // With no non-bid or failed candidates left, a partial load would have nothing to try.
        boolean isEmpty = nonBidAds.isEmpty() && failedAds.isEmpty();
        boolean should = isEmpty;

        if (isForceRefresh()) {
            should = true;
        }
        // 缓存过时
        if (System.currentTimeMillis() - lastLoadTime > cacheTimeout) {
            should = true;
        }
        // Consumes the algorithm's changed flag, so a later call returns false on this ground.
        if (WaterfallAlgorithm.consumeChangedFlag()) {
            should = true;
        }
        // An empty cache always forces a full reload.
        int cacheCount = getCacheStore().getAds(placementId).size();
        if (cacheCount == 0) {
            should = true;
        }
        // Example: stored ids "a,b" and config "a,c" store "a,c" and force a full reload; the next
        // call with "a,c" does not force it on this ground.
        if (instanceIds != null && !instanceIds.equals(placementRule.getInstanceIds())) {
            if (placementRule.getInstanceIds() == null) {
                instanceIds = "";
            } else {
                instanceIds = placementRule.getInstanceIds();
            }
            should = true;
        }
        return should;
    }

    // AdLoader: the managers drive the loader through these.
    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // The listener and mode are stored before startWork queues the first check, which reads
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
        // Keeps autoMode, so a later load can resume automatic refilling.
        stopWork();
    }

    @Override
    public void stopAutoLoad() {
        // Clears autoMode before stopping, so the cache-used callback and finishCheck stop
        // scheduling new rounds.
        autoMode = false;
        stopWork();
    }

    @Override
    public void setExtra(String key, Object value) {
        putExtra(key, value);
    }

    @Override
    public int getStrategyMode() {
        // This loader always reports the mix-lite strategy.
        return MIX_LITE_MODE;
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return loadListener;
    }
}
