/*
 * Fills an ad cache for one placement by running a waterfall of ad instances on background threads
 * until the cache holds cacheCount ads. startWork or load queue checkCache, which claims the
 * loading flag, reads the placement rule, refreshes the cache and chooses one of two loads. A full
 * load fetches a fresh load list from BidRequester, splits it into a bid chain, grouped non-bid
 * ads and an optional floor ad, and runs them through loadGlobal; a partial load runs the
 * remaining load list through loadSerially. loadAds starts one instance at a time, and each result
 * comes back through onInstanceFinished, which either counts down a latch or moves to the next
 * instance while the worker thread blocks on groupLatch and chainLatch. finishCycle and
 * finishChain release the loading flag, report to the listener and, while started, schedule the
 * next check or replay external requests that were turned away while busy.
 */
package ad.cache.loader;

import android.content.Context;
import android.os.Looper;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GroupData;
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
import h.a0.a.bid.BidResult;
import sdk.ads.core.cache.CacheManager;
import app.ads.config.RemoteConfigManager;
import adsdk.mediation.core.task.BidExecutor;
import app.ads.listener.AdStateListener;
import ad.frequency.BidRequester;
import ad.frequency.TryLayerManager;
import sdk.ads.core.base.bid.AdBidListener;
import lib.ads.core.stat.extra.AdExtraInfo;
import adsdk.mediation.core.base.event.EventReporter;
import ad.wrapper.BaseAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 瀑布流缓存加载组件：按配置分组加载广告并填充缓存
 * 1、bid分支与分组串行加载在后台线程执行，通过CountDownLatch等待各分支结束
 * 2、可选的兜底广告单独加载，可延迟发起
 */
public abstract class WaterfallCacheLoader<T extends BaseAd<?>, R extends CacheManager<T>> implements AdLoader {
    
    /**
     * Returned by getStrategyMode so callers holding an AdLoader can tell this loader uses the
     * waterfall strategy.
     */
    public static final int waterfallMode = ControllerData.STRATEGY_MODE_WATERFALL;
    
    // 缓存时间，超过这个时间视为缓存过期，需要重新寻找广告填充缓存
    public long cacheExpireMillis = 60 * 1000;
    
    // 上一次填充缓存的时间，为0时表示没有填充过缓存
    public long lastFillTime = 0;
    
    // 外部调用：开始工作、停止工作
    public volatile boolean started = false;
    
    // 用于在整个流程中控制，需要加载还是不用加载的
    public final AtomicBoolean loading = new AtomicBoolean(false);
    
    // 控制主算法流程，是否加载完成了
    public final AtomicBoolean loadComplete = new AtomicBoolean(false);
    
    /**
     * Set by load; receives onAdLoadFirst, per-instance results when it is an OptAdLoadExListener,
     * onAdLoadEnd and the busy notice, and every call site checks it for null first.
     */
    public OptAdLoadListener listener;
    
    /**
     * chainLatch starts at 1 in loadGlobal and loadSerially and is released once by the bid chain
     * or the serial chain; groupLatch is recreated for each group with one count per ad. Both are
     * plain fields, so only the loading flag keeps two cycles from replacing each other's latches.
     */
    public CountDownLatch chainLatch, groupLatch;
    
    /**
     * Passed unchanged to createAd; this class never assigns it, so it stays 0 unless outside code
     * sets it.
     */
    public long sessionId;
    
    /**
     * Key for every cache manager call and the prefix of every log line.
     */
    public String placementId;
    
    /**
     * Re-read from the rule's AdExtraInfo on each checkCache, after prepare(), and handed to
     * createAd for each instance.
     */
    public String adExtraKey;
    
    /**
     * Passed to EventReporter for the load-start and load-end events of the current cycle.
     */
    public AdExtraInfo adExtraInfo;
    
    /**
     * The autoLoad flag from load. When true, finishChain schedules a check 30 seconds later,
     * finishCycle rechecks a short cache, and the cache-used listener queues a check; stopAutoLoad
     * clears it.
     */
    public boolean refreshEnabled;
    
    // 定时任务：下一次缓存检查、延迟发起的兜底请求
    public RunnableScheduledFuture<?> refreshTask, floorTask;
    // 用于标识对象的唯一性
    public final UUID instanceUuid;
    // 记录上一次广告请求的时间（单位：毫秒）。
    public long lastRequestTime;
    // 因-2009加载失败、待下次局部加载重试的广告
    public final List<OptAdInfoInner> pendingRetryList;
    // 存放Extra值
    public final Map<String, Object> extras;
    /**
     * Counts external checks rejected while a cycle was running. finishChain consumes one per
     * finished cycle by running an external check at once instead of scheduling the timed refresh;
     * with 2 pending, the next two cycle ends each replay one check, and the third schedules the
     * 30-second timer.
     */
    public int pendingRequests = 0;
    
    // 是否已经加载过了，用于回调成功了第一个广告
    public volatile boolean hasLoaded = false;
    
    // 第一加载成功的广告
    public volatile OptAdInfoInner firstLoadedAd = null;
    
    /**
     * When floorPreload is on, buildAdGroups takes the last ad of the last non-bid group out of
     * its group and stores it here; loadGlobal loads it on its own chain, and that chain never
     * counts down a latch.
     */
    public OptAdInfoInner floorAd;
    
    /**
     * Target cache size from the rule setting, default 1; isCacheFull compares the cached ad count
     * against it with >=.
     */
    public int cacheCount = 1;
    
    // loadList中的非bid广告，按配置分组
    public final List<List<OptAdInfoInner>> adGroups;
    
    // 广告加载列表，开始瀑布流程后，会实时更新
    public List<OptAdInfoInner> loadList = new ArrayList<>();
    
    /**
     * Filled by buildAdGroups with every ad of bid type 1 found in loadList, across all groups,
     * and loaded as one chain by bidBranch.
     */
    public List<OptAdInfoInner> bidList;
    /**
     * Filled by buildAdGroups with the non-bid ads of loadList in the rule's group order.
     */
    public List<OptAdInfoInner> nonBidList;
    
    /**
     * True only when the rule setting's floor-preload value equals 1; enables the floor-ad split
     * in buildAdGroups.
     */
    public boolean floorPreload;
    
    /**
     * Delay in seconds before the floor request starts; 0 or less starts it immediately in
     * loadGlobal.
     */
    public int floorPreloadInterval;
    
    /**
     * The constructor calls the abstract getCacheManager, so a subclass implementation runs before
     * the subclass's own fields are initialized and must not depend on them.
     */
    public WaterfallCacheLoader(String placementId) {
        this.adGroups = new ArrayList<>();
        this.bidList = new ArrayList<>();
        this.nonBidList = new ArrayList<>();
        this.pendingRetryList = new ArrayList<>();
        this.instanceUuid = UUID.randomUUID();
        this.extras = new HashMap<>();
        this.floorPreload = false;
        this.floorPreloadInterval = 0;
        this.lastRequestTime = 0;
        this.placementId = placementId;
        
        // 设置缓存使用监听器，当缓存被使用时重新检查缓存
        getCacheManager().setOnCacheUsedListener(placementId, new CacheManager.OnCacheUsedListener() {
            @Override
            public boolean onCacheUsed() {
                // 缓存被使用后，如果启用了刷新功能且当前处于工作状态，重新检查缓存
                if (refreshEnabled && started) {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存被用，准备重新检查");
                    checkCacheAsync(true);
                    // The return value tells the cache manager whether a recheck was queued; when
                    // refresh is off or the loader is stopped, nothing is queued.
                    return true;
                }
                return false;
            }
        });
    }
    
    /**
     * 由外部调用，停止瀑布流程
     */
    public void stopWork() {
        // Shares the lock with startWork so that changes to started and refreshTask do not
        // interleave. A cycle already running is not interrupted: loadAds and bidBranch see
        // started as false and release their latches without loading, and finishCycle then ends
        // without calling the listener.
        synchronized (this) {
            if (started) {
                AdLog.d("algorithm", "[" + placementId + "] stopWork");
                if (refreshTask != null) {
                    BidExecutor.cancel(refreshTask);
                }
                if (floorTask != null) {
                    BidExecutor.cancel(floorTask);
                }
                refreshTask = null;
                started = false;
            }
        }
    }
    
    /**
     * 提供给外部使用，判断是否启用了刷新功能
     */
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }
    
    /**
     * 派发全量加载，优先切换到后台线程
     */
    public final void dispatchGlobalLoad(Context context, AdPlacementData.AdPlacementRule rule) {
        // loadGlobal blocks on latches, so it must not run on the main thread; from any other
        // thread, such as a BidRequester callback, it runs inline on that thread.
        if (!isMainThread()) {
            loadGlobal(context, rule);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadGlobal(context, rule);
                }
            });
        }
    }
    
    /**
     * 执行全量加载流程
     */
    public final void loadGlobal(Context context, AdPlacementData.AdPlacementRule rule) {
        // Marks the start of a full load; needFullLoad compares it with cacheExpireMillis, so a
        // partial load is only chosen within 60 seconds of the last full load starting.
        lastFillTime = System.currentTimeMillis();
        chainLatch = new CountDownLatch(1);
        AdLog.d("algorithm", "[" + placementId + "] 开始全局请求，先发起bid分支");
        // bidBranch only starts the bid request; its chain's end is awaited only through
        // chainLatch after all groups have run.
        bidBranch(context, rule);
        
        // The floor ad gets a one-item list, and any earlier delayed floor request is cancelled so
        // at most one stays pending. It passes isFloor true, so it never counts down a latch and
        // this method does not wait for it.
        if (floorAd != null) {
            final List<OptAdInfoInner> floorList = new ArrayList<>();
            floorList.add(floorAd);
            if (floorTask != null) {
                BidExecutor.cancel(floorTask);
            }
            if (floorPreloadInterval > 0) {
                floorTask = BidExecutor.schedule(() -> {
                    AdLog.d("algorithm", "[" + placementId + "] 延迟开始兜底请求");
                    loadAds(context, floorList, true, false, true);
                }, floorPreloadInterval, TimeUnit.SECONDS);
            } else {
                AdLog.d("algorithm", "[" + placementId + "] 立即开始兜底请求");
                loadAds(context, floorList, true, false, true);
            }
        }
        
        // Groups run one after another, while the ads inside a group start together, each on its
        // own one-item chain, so groupLatch gets exactly one count per ad. With groups [[A,B],[C]]
        // and cacheCount 1, A and B start together with a count of 2; if A succeeds, the cache is
        // full after the wait and C is never requested.
        synchronized (adGroups) {
            int groupIndex = 0;
            for (List<OptAdInfoInner> group : adGroups) {
                AdLog.d("algorithm", "[" + placementId + "] 第" + groupIndex + "组开始请求");
                groupLatch = new CountDownLatch(group.size());
                for (OptAdInfoInner ad : group) {
                    List<OptAdInfoInner> list = new ArrayList<>();
                    list.add(ad);
                    loadAds(context, list, true, true, false);
                }
                try {
                    // On interruption the stack trace is printed and the loop carries on as if the
                    // group had finished.
                    groupLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AdLog.d("algorithm", "[" + placementId + "] 第" + groupIndex + "组全部请求结束");
                groupIndex++;
                
                // 检查缓存是否已填满，如果已填满则跳出当前组的循环
                if (isCacheFull()) {
                    AdLog.d("algorithm", "[" + placementId + "] 缓存满，跳出组循环");
                    break;
                }
            }
        }
        try {
            // Waits for the bid chain as well, so finishCycle runs only after both the bid branch
            // and the group loop are done; the floor chain is not waited for.
            chainLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finishCycle(context);
    }
    
    /**
     * Builds the ad wrapper for one instance. loadAds passes a null listener here and attaches its
     * own through setListener afterwards.
     */
    public abstract T createAd(Context context, long sessionId, String adExtraKey, String placementId, OptAdInfoInner inner, AdStateListener listener);
    
    /**
     * Used for every cache read and write by placementId, including from the constructor.
     */
    public abstract R getCacheManager();
    
    /**
     * Entries are passed to every ad.loadAd call made by loadAds.
     */
    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }
    
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    
    /**
     * Treats the first non-null entry left in loadList as the winner and sends
     * LOST_TO_HIGHER_BIDDER to each later entry that has a bid handler. Failed ads were already
     * removed by onInstanceFinished. For [A, null, B, C], A is the winner and B and C are
     * notified; the null entry does not advance the index.
     */
    public final void notifyLosers() {
        if (loadList.isEmpty()) {
            return;
        }
        int index = 0;
        OptAdInfoInner winner = null;
        for (OptAdInfoInner ad : loadList) {
            if (ad == null)
                continue;
            if (index == 0)
                winner = ad;
            if (index > 0) {
                BidResult bidResult = ad.getBidInfo();
                if (bidResult != null && bidResult.getHandler() != null) {
                    bidResult.getHandler().onBidLost(ad, winner, BidLoseReason.LOST_TO_HIGHER_BIDDER);
                }
            }
            index++;
        }
    }
    
    /**
     * 返回当前算法是否已经结束
     *
     * @return if the algorithm procedure finished
     */
    public boolean isLoadComplete() {
        return loadComplete.get();
    }
    
    /**
     * 派发局部串行加载任务，优先切换到后台线程
     */
    public final void dispatchSerialLoad(Context context) {
        // loadSerially blocks on chainLatch, so it is moved off the main thread the same way as
        // loadGlobal.
        if (!isMainThread()) {
            loadSerially(context);
        } else {
            BidExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSerially(context);
                }
            });
        }
    }
    
    /**
     * 执行局部串行加载流程
     */
    public final void loadSerially(Context context) {
        AdLog.d("algorithm", "[" + placementId + "] 开始局部串行");
        chainLatch = new CountDownLatch(1);
        // Runs loadList itself as a single chain with cache verification off, so the chain stops
        // at its first success rather than at a full cache. Because adList and loadList are the
        // same object here, each failure's removal affects both.
        loadAds(context, loadList, false, false, false);
        try {
            chainLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AdLog.d("algorithm", "[" + placementId + "] 局部串行结束");
        finishCycle(context);
    }
    
    /**
     * 由外部调用，开始工作
     */
    public void startWork(final boolean isInternal) {
        // Setting started is idempotent, and a check is queued on every call; checkCache itself
        // turns the call away if a cycle is already running.
        synchronized (this) {
            if (!started) {
                started = true;
            }
            if (isInternal) {
                AdLog.d("algorithm", "[" + placementId + "] 内部startWork");
            } else {
                AdLog.d("algorithm", "[" + placementId + "] 外部startWork");
            }
            checkCacheAsync(isInternal);
        }
    }
    
    // 执行bid请求分支
    public final void bidBranch(Context context, AdPlacementData.AdPlacementRule rule) {
        // When there is nothing to bid or the loader is stopped, chainLatch is released at once so
        // that loadGlobal does not block on it.
        if (bidList.isEmpty() || !started) {
            AdLog.d("algorithm", "[" + placementId + "] bid分支，无bid类型广告");
            countDownLatch(context, false, false);
            return;
        }
        AdLog.d("algorithm", "[" + placementId + "] bid分支，开始bid");
        // The callback's list argument is not used: bidList is rechecked and then loaded as one
        // chain with cache verification on, which releases chainLatch when it ends.
        BidRequester.requestBids(context, rule, bidList, (list) -> {
            AdLog.d("algorithm", "[" + placementId + "] bid分支，bid完成");
            if (bidList.isEmpty()) {
                AdLog.d("algorithm", "[" + placementId + "] bid分支，bid完成，加载列表为空");
                countDownLatch(context, false, false);
                return;
            }
            loadAds(context, bidList, true, false, false);
        });
    }
    
    /**
     * 从一个空的瀑布流程走到主要流程的入口
     */
    public void checkCacheAsync(boolean isInternal) {
        // Always hands off to BidExecutor, so timers, the cache-used listener and startWork never
        // run config and cache work on their own thread.
        Context context = AppContext.getInstance().getContext();
        BidExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkCache(context, isInternal);
            }
        });
    }
    
    /**
     * 检查缓存，缓存不满时发起完整加载或局部加载
     */
    public void checkCache(Context context, boolean isInternal) {
        AdLog.d("algorithm", "[" + placementId + "] 调用检查缓存方法checkCache[手动模式]");
        if (!started) {
            return;
        }
        // The compare-and-set on loading is the single gate that allows one cycle per loader at a
        // time. A rejected external call notifies the listener and adds to pendingRequests; a
        // rejected internal call is simply dropped.
        if (!loading.compareAndSet(false, true)) {
            AdLog.d("algorithm", "[" + placementId + "] 缓存模组检查缓存中断，在运行中");
            if (listener != null && !isInternal) {
                listener.cannotConcurrencyLoadByPlacementIsLoading();
            }
            // 运行中被拒的外部请求记下，本轮结束后再检查一次
            if (!isInternal) {
                pendingRequests++;
            }
        }else{
            // Per-cycle state is reset before any work. The pending refreshTask is cancelled
            // because finishChain will schedule a new one when this cycle ends.
            loadComplete.set(false);
            if (refreshTask != null) {
                BidExecutor.cancel(refreshTask);
            }
            hasLoaded = false;
            firstLoadedAd = null;
            AdLog.d("algorithm", "[" + placementId + "] 开始检测缓存");
            try {
                AdPlacementData.AdPlacementRule rule =
                        RemoteConfigManager.getInstance().getPlacementRule(context, placementId);
                // With no rule, finishLoad(true) reports failure to the listener, because
                // hasLoaded was just reset to false, and still schedules the next check while
                // started.
                if (rule == null) {
                    finishLoad(context, true);
                    return;
                }
                // prepare() runs before the extra key is read from the same info object.
                rule.getAdExtraInfo().prepare();
                adExtraKey = rule.getAdExtraInfo().getExtraKey();
                adExtraInfo = rule.getAdExtraInfo();
                // A rule without a setting leaves cacheCount and the floor options at their
                // previous values.
                if (rule.getSetting() != null) {
                    cacheCount = rule.getSetting().getCacheCount();
                    floorPreload = rule.getSetting().getFloorPreload() == 1;
                    floorPreloadInterval = rule.getSetting().getFloorPreloadInterval();
                    AdLog.d("algorithm", "[" + placementId + "] 检测配置，缓存个数：" + cacheCount);
                    AdLog.d("algorithm", "[" + placementId + "] 检测配置，是否兜底：" + floorPreload);
                    AdLog.d("algorithm", "[" + placementId + "] 检测配置，兜底间隔：" + floorPreloadInterval);
                }
                // 先刷新缓存管理器
                refreshManager(context);
                // The manager is refreshed first, so the fullness test sees the cache after the
                // manager's own refresh.
                if (!isCacheFull()) {
                    if (needFullLoad(rule)) {
                        AdLog.d("algorithm", "[" + placementId + "] 缓存不满，需要完整加载");
                        fullLoad(context, rule);
                    } else {
                        AdLog.d("algorithm", "[" + placementId + "] 缓存不满，需要局部加载补充");
                        loadLocalSupplement(context, rule);
                    }
                } else {
                    AdLog.d("algorithm", "[" + placementId + "] 检测缓存时缓存已满，不进行加载，直接结束");
                    // forceSuccess makes external callers get a success carrying the first cached
                    // ad's info; internal checks end without a callback but still schedule the
                    // next check.
                    finishChain(context, !isInternal, true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                AdLog.d("algorithm", "[" + placementId + "] 算法流程报错：" + ThrowableLogHelper.exception(e));
                finishLoad(context, true);
            }
        }
    }
    
    /**
     * Keeps only ads present in loadList, in the rule's group order: bid-type-1 ads go to bidList,
     * others stay in their group, and empty groups are dropped. Called under the loadList lock
     * from fullLoad. With groups [[A(bid),B],[C,D]] and floorPreload on, the result is bidList
     * [A], adGroups [[B],[C]] and floorAd D; had the last group been [D], it would be removed once
     * emptied.
     */
    public final void buildAdGroups(final AdPlacementData.AdPlacementRule rule) {
        bidList.clear();
        nonBidList.clear();
        adGroups.clear();
        if (rule.getGroups() != null && !rule.getGroups().isEmpty()) {
            for (GroupData group : rule.getGroups()) {
                if (group.getAdList() != null && !group.getAdList().isEmpty()) {
                    List<OptAdInfoInner> groupNonBidList = new ArrayList<>();
                    for (OptAdInfoInner ad : group.getAdList()) {
                        if (!loadList.contains(ad))
                            continue;
                        if (ad.getBidType() == 1) {
                            bidList.add(ad);
                        } else {
                            nonBidList.add(ad);
                            groupNonBidList.add(ad);
                        }
                    }
                    if (!groupNonBidList.isEmpty()) {
                        adGroups.add(groupNonBidList);
                    }
                }
            }
        }
        
        if (floorPreload && !adGroups.isEmpty()) {
            List<OptAdInfoInner> list = adGroups.get(adGroups.size() - 1);
            if (list != null && !list.isEmpty()) {
                floorAd = list.get(list.size() - 1);
                list.remove(floorAd);
            }
            if (list.isEmpty()) {
                adGroups.remove(list);
            }
        }
    }
    
    public final boolean isCacheFull() {
        // Uses >=, so a cache holding more than cacheCount ads also counts as full.
        return getCacheManager().getAds(placementId).size() >= cacheCount;
    }
    
    /**
     * 进行局部加载
     */
    public final void loadLocalSupplement(Context context, AdPlacementData.AdPlacementRule rule) {
        // 把待重试的广告并入loadList
        if (!pendingRetryList.isEmpty()) {
            synchronized (loadList) {
                // 并入后重新排序，不保证排在最前面
                for (OptAdInfoInner ad : pendingRetryList) {
                    if (!loadList.contains(ad)) {
                        loadList.add(ad);
                    }
                }
                TryLayerManager.sortByWeightEcpm(loadList);
            }
            // Cleared after the merge; an ad that fails with -2009 again is added back by
            // onInstanceFinished.
            pendingRetryList.clear();
        }
        AdLog.d("algorithm", "[" + placementId + "] 局部加载，开始bid");
        // Bids are requested for the whole merged loadList. An empty list afterwards ends the
        // cycle with a failure callback; otherwise load start is reported and lastRequestTime is
        // stamped for the load-end duration in finishCycle.
        BidRequester.requestBids(context, rule, loadList, (result) -> {
            AdLog.d("algorithm", "[" + placementId + "] 局部加载，bid完成");
            if (loadList.isEmpty()) {
                AdLog.d("algorithm", "[" + placementId + "] 局部加载，bid完成，加载列表为空");
                finishLoad(context, true);
                return;
            }
            EventReporter.reportLoadStart(adExtraInfo);
            lastRequestTime = System.currentTimeMillis();
            dispatchSerialLoad(context);
        });
    }
    
    /**
     * 进行完整加载
     */
    public final void fullLoad(Context context, AdPlacementData.AdPlacementRule rule) {
        AdLog.d("algorithm", "[" + placementId + "] 完整加载，开始获取加载列表");
        // The fresh list replaces loadList under its lock, and groups are built in the same locked
        // block so that buildAdGroups filters against the new contents. An empty list ends the
        // cycle with a failure callback.
        BidRequester.requestLoadList(context, rule, (list) -> {
            synchronized (loadList) {
                loadList.clear();
                loadList.addAll(list);
                AdLog.d("algorithm", "[" + placementId + "] 完整加载，获取加载列表成功");
                if (loadList.isEmpty()) {
                    AdLog.d("algorithm", "[" + placementId + "] 完整加载，加载列表为空");
                    finishLoad(context, true);
                    return;
                }
                buildAdGroups(rule);
            }
            EventReporter.reportLoadStart(adExtraInfo);
            lastRequestTime = System.currentTimeMillis();
            dispatchGlobalLoad(context, rule);
        });
    }
    
    // 释放等待中的latch：分组请求用groupLatch，否则用chainLatch，兜底请求不计数
    public final void countDownLatch(Context context, boolean isGlobal, boolean isFloor) {
        // loadGlobal and loadSerially await without a timeout, so every non-floor chain must reach
        // this method once to let the waiting thread go on.
        if (isFloor)
            return;
        if (isGlobal) {
            groupLatch.countDown();
        } else {
            chainLatch.countDown();
        }
    }
    
    /**
     * 结束本轮流程，参数为true时回调外部listener
     */
    public final void finishLoad(Context context, boolean isSuccess) {
        // The flag only decides whether the listener is called; the reported outcome comes from
        // hasLoaded and the cache contents in finishChain.
        finishChain(context, isSuccess, false);
    }
    
    public final void refreshManager(Context context) {
        getCacheManager().refresh();
    }
    
    // 加载列表中的第一个广告，失败后递归加载下一个
    public final void loadAds(Context context, List<OptAdInfoInner> adList, boolean isVerifyCache, boolean isGlobal, boolean isFloor) {
        // The chain ends, releasing its latch, when the list is empty or the loader is stopped,
        // when cache verification finds the cache full, or when the first ad's bid payload is "not
        // init"; in that last case the remaining ads of the list are not tried.
        if (adList == null || adList.isEmpty() || !started) {
            // 释放等待中的latch
            countDownLatch(context, isGlobal, isFloor);
            return;
        }
        
        final OptAdInfoInner optAd = adList.get(0);
        
        if (isVerifyCache && isCacheFull()) {
            // 这里再次检查缓存是否已填满，因为在并发环境下，多个请求可能同时进入，导致缓存可能已经被填满
            countDownLatch(context, isGlobal, isFloor);
            return;
        }
        
        if (optAd.getBidInfo() != null && optAd.getBidInfo().getPayload() != null && optAd.getBidInfo().getPayload().equals("not init")) {
            // 表示没有初始化成功
            countDownLatch(context, isGlobal, isFloor);
            return;
        }
        
        // For platform id 20, the floor value comes from the cache: the second cached ad's ecpm if
        // there are two or more, otherwise the first one's, otherwise 0. Cached ecpms [5.0, 3.2,
        // 1.1] give 3.2, [4.0] gives 4.0 and an empty cache gives 0.
        if (optAd.getPlatformId() == 20) {
            List<? extends BaseAd<?>> cacheAds = getCacheManager().getAds(placementId);
            double floorValue = 0;
            if (cacheAds.size() > 1) {
                floorValue = cacheAds.get(1).getEcpm();
                
            } else if (cacheAds.size() > 0) {
                floorValue = cacheAds.get(0).getEcpm();
            }
            optAd.setCpmValueForFloor(floorValue);
        }
        
        AdLog.d("algorithm", "[" + placementId + "] 准备开始加载广告：" + optAd.getInstanceId());
        // Start time for the request-to-result duration reported for special-code platforms.
        final long startTime = System.currentTimeMillis();
        if (AppContext.getInstance().isSpecialCode(optAd.getPlatformId())) {
            EventReporter.reportInstanceRequest(optAd);
        }
        
        // 初始化广告实例
        T ad = createAd(context, sessionId, adExtraKey, placementId, optAd, null);
        
        // Only reportError, onAdRequested, onAdClosed and onAdExpired act; the callbacks capture
        // optAd, adList and the chain flags, so the result returns to this same chain.
        ad.setListener(new AdStateListener() {
            @Override
            public void onAdLoaded(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
                
            }
            
            @Override
            public void onAdRanked(int adType, OptAdInfoInner adInfo, ActualAd actualAd, int status) {
            
            }
            
            @Override
            public void onAdShown(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
            
            }
            
            @Override
            public void onAdReady(OptAdInfoInner adInfo, ActualAd actualAd) {
            
            }
            
            @Override
            public void onAdFailed(int adType, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int source, String msg) {
            
            }
            
            // 广告实例加载失败
            @Override
            public void reportError(int adType, int errorCode, int source, String msg, String payload) {
                // 上报加载结果
                if (AppContext.getInstance().isSpecialCode(optAd.getPlatformId())) {
                    EventReporter.reportInstanceResult(optAd, System.currentTimeMillis() - startTime, false);
                }
                
                // Unless the code is -2009, the bid handler is told of the loss, naming the next
                // entry of this chain's list as winner, or null when this ad was the last one.
                BidResult optBidData = optAd.getBidInfo();
                if (optBidData != null && optBidData.getHandler() != null) {
                    if (errorCode != -2009) {
                        // -2009不通知竞价失败
                        if (adList.size() > 1) {
                            optBidData.getHandler().onBidLost(optAd, adList.get(1), BidLoseReason.AD_LOAD_FAIL);
                        } else {
                            optBidData.getHandler().onBidLost(optAd, null, BidLoseReason.AD_LOAD_FAIL);
                        }
                    }
                }
                // No ad wrapper is passed on failure, so nothing is added to the cache.
                onInstanceFinished(context, optAd, null, adList, false, isVerifyCache, errorCode, source, msg, isGlobal, isFloor);
            }
            
            // 收到广告事件
            @Override
            public void onAdEvent(AdBidListener eventName, OptAdInfoInner adInfo, ActualAd actualAd) {
            
            }
            
            @Override
            public void onAdClicked(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
            
            }

            @Override
            public void onAdShowFailed(int platformId, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int platformErrorCode, String msg) {
            }

            @Override
            public void onAdRefresh(OptAdInfoInner adInfo, ActualAd actualAd) {
            }
            
            @Override
            public void onAdClosed() {
                getCacheManager().addAd(placementId, ad);
            }
            
            /**
             * 广告实例加载成功
             */
            @Override
            public void onAdRequested(int adType, String adInstanceId, OptAdInfoInner adInfo, ActualAd actualAd) {
                // onAdRequested is the success path: the ad wrapper goes to onInstanceFinished,
                // which adds it to the cache.
                if (AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
                    EventReporter.reportInstanceResult(optAd, System.currentTimeMillis() - startTime, true);
                }
                onInstanceFinished(context, adInfo, ad, adList, true, isVerifyCache, 0, 0, "", isGlobal, isFloor);
            }
            
            @Override
            public void onAdExpired(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
                // On expiry the bid handler gets onBidWon, naming the next entry of this chain's
                // list or null, and the expiry is reported for special-code platforms.
                if (adInfo != null) {
                    BidResult optBidData = adInfo.getBidInfo();
                    if (optBidData != null && optBidData.getHandler() != null) {
                        if (adList.size() > 1) {
                            optBidData.getHandler().onBidWon(adInfo, adList.get(1));
                        } else {
                            optBidData.getHandler().onBidWon(adInfo, null);
                        }
                    }
                }
                if (adInfo != null && AppContext.getInstance().isSpecialCode(adInfo.getPlatformId())) {
                    EventReporter.reportInstanceExpired(adInfo);
                }
            }
        });
        
        // 开始广告加载
        ad.loadAd(extras);
    }
    
    /**
     * On success the wrapper is stamped with the instance's weight ecpm and added to the cache;
     * both outcomes end with a cache manager refresh.
     */
    public final void onAdLoadResult(Context context, OptAdInfoInner optAd, T ad, boolean isSuccess, int errorCode, int source, String errorMsg) {
        if (isSuccess) {
            // 加载成功，塞入广告缓存
            ad.setEcpm(optAd.getWeightEcpm());
            getCacheManager().addAd(placementId, ad);
            AdLog.d("algorithm", "[" + placementId + "] 加载广告成功：" + optAd.getInstanceId());
            // 本轮首个加载成功的广告回调onAdLoadFirst
            if (!hasLoaded && listener != null) {
                listener.onAdLoadFirst(ad.getAd().getAdInfo());
            }
            
            if (listener instanceof OptAdLoadExListener) {
                // 通知实例加载结果
                OptAdInfo adInfo = new OptAdInfo();
                adInfo.setValueFromInner(optAd);
                ((OptAdLoadExListener) listener).onInstanceLoadEnd(OptStatus.STATUS_SUCCESS, adInfo, null);
            }
            
            hasLoaded = true;
            
            if (firstLoadedAd == null) {
                firstLoadedAd = optAd;
                System.currentTimeMillis();
            }
        } else {
            if (listener instanceof OptAdLoadExListener) {
                // 通知实例加载结果
                OptAdInfo adInfo = new OptAdInfo();
                adInfo.setValueFromInner(optAd);
                ((OptAdLoadExListener) listener).onInstanceLoadEnd(OptStatus.STATUS_FAILED, adInfo, new OptAdError(errorCode, source, errorMsg));
            }
            AdLog.d("algorithm", "[" + placementId + "] 加载广告失败：" + optAd.getInstanceId());
        }
        // 刷新缓存管理器
        refreshManager(context);
    }
    
    /**
     * A success ends the chain, so each chain adds at most one ad. A failure removes the ad from
     * loadList and from the chain's list, files -2009 failures for retry, and then loads the new
     * head of the same list or releases the latch if the list is empty. For [A,B,C], if A fails, B
     * loads; if B succeeds, the latch is counted down and C is never tried.
     */
    public final void onInstanceFinished(Context context, OptAdInfoInner optAd, T ad, List<OptAdInfoInner> adList, boolean isSuccess,
                                    boolean isVerifyCache, int errorCode, int source, String errorMsg, boolean isGlobal, boolean isFloor) {
        try {
            onAdLoadResult(context, optAd, ad, isSuccess, errorCode, source, errorMsg);
            if (isSuccess) {
                // 加载成功，结束该列表的加载
                countDownLatch(context, isGlobal, isFloor);
            } else {
                if (loadList.contains(optAd) || adList.contains(optAd)) {
                    // 从加载列表中移除失败的广告
                    synchronized (loadList) {
                        loadList.remove(optAd);
                    }
                    adList.remove(optAd);
                    // -2009失败的广告留待下次局部加载重试
                    if (errorCode == -2009) {
                        if (!pendingRetryList.contains(optAd)) {
                            pendingRetryList.add(optAd);
                        }
                    }
                    // 如果队列为空，也得释放等待中的latch
                    if (adList.isEmpty()) {
                        countDownLatch(context, isGlobal, isFloor);
                    } else {
                        loadAds(context, adList, isVerifyCache, isGlobal, isFloor);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while handling the result still releases the chain's latch, so the
            // waiting thread is not left blocked.
            countDownLatch(context, isGlobal, isFloor);
        }
    }
    
    /**
     * 完成瀑布流流程，最终通知成功与否给外部调用者
     */
    public final void finishChain(Context context, boolean isNotify, boolean forceSuccess) {
        AdLog.d("algorithm", "[" + placementId + "] 算法流程结束，结束");
        AdLog.d("algorithm", "[" + placementId + "] =========================");
        // loading is released and loadComplete set before the listener is called. With isLoaded
        // true and an empty cache the listener still gets ERROR_LOAD_WF_NO_AD, and success always
        // carries the first cached ad's info.
        boolean isLoaded = hasLoaded || forceSuccess;
        
        loading.set(false);
        loadComplete.set(true);
        if (isNotify) {
            if (isLoaded) {
                List<? extends BaseAd<?>> cacheAds = getCacheManager().getAds(placementId);
                if (cacheAds == null || cacheAds.size() == 0) {
                    if (listener != null) {
                        listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                    }
                } else if (listener != null) {
                    listener.onAdLoadEnd(OptStatus.STATUS_SUCCESS, cacheAds.get(0).getAd().getAdInfo(), null);
                }
            } else {
                if (listener != null) {
                    listener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                }
            }
        }
        // 仍在工作时安排下一次缓存检查
        if (started) {
            if (refreshTask != null) {
                BidExecutor.cancel(refreshTask);
            }
            // A pending external request takes priority over the timed refresh: one is consumed
            // and a check runs at once, which may call the listener again. With refresh off and
            // nothing pending, no further check is scheduled.
            if (refreshEnabled && pendingRequests == 0) {
                refreshTask = BidExecutor.schedule(() -> {
                    checkCacheAsync(true);
                }, 30, TimeUnit.SECONDS);
            } else {
                if (pendingRequests > 0) {
                    --pendingRequests;
                    if (pendingRequests < 0) {
                        pendingRequests = 0;
                    }
                    checkCacheAsync(false);
                }
            }
        }
    }
    
    /**
     * Common end for both load paths. The recheck decision is made before finishLoad releases
     * loading and is queued after it, so the recheck can claim the flag; its checkCache then
     * cancels the 30-second refreshTask that finishChain has just scheduled.
     */
    public final void finishCycle(Context context) {
        // If something loaded but the cache is still short, a new check is queued after
        // finishLoad below ends this cycle.
        boolean recheck = false;
        if (hasLoaded && refreshEnabled) {
            if (!isCacheFull()) {
                // 缓存未满，重新检查缓存
                recheck = true;
            }
        }
        notifyLosers();
        // When stopped, no load-end event is reported and the listener is not called.
        if (started) {
            EventReporter.reportLoadEnd(System.currentTimeMillis() - lastRequestTime, hasLoaded, adExtraInfo);
            finishLoad(context, true);
        } else {
            finishLoad(context, false);
        }
        if (recheck) {
            checkCacheAsync(true);
        }
    }
    
    /**
     * A full load is chosen when both the load list and the retry list are empty, when more than
     * cacheExpireMillis has passed since the last full load started, when TryLayerManager reports
     * a layer change, or when the cache is empty. consumeLayerChanged is called on every check.
     * Example: last full load 10 s ago, 3 ads left in loadList, no layer change and 1 of 2 cached
     * ads leads to a partial load.
     */
    public final boolean needFullLoad(AdPlacementData.AdPlacementRule rule) {
        boolean needFull = loadList.isEmpty() && pendingRetryList.isEmpty();
        if (System.currentTimeMillis() - lastFillTime > cacheExpireMillis) {
            // 缓存过期，需要重新填充广告
            needFull = true;
        }
        boolean needLayerChange = TryLayerManager.consumeLayerChanged();
        if (needLayerChange) {
            needFull = true;
        }
        int cacheSize = getCacheManager().getAds(placementId).size();
        if (cacheSize == 0) {
            needFull = true;
        }
        return needFull;
    }

    // AdLoader: the managers drive the loader through these.
    @Override
    public void load(boolean autoLoad, OptAdLoadListener listener) {
        // Both fields are set before startWork, so the first check already sees them; the call
        // counts as external, so a rejection while busy triggers the busy notice and a pending
        // replay.
        this.refreshEnabled = autoLoad;
        this.listener = listener;
        startWork(false);
    }

    @Override
    public boolean isAutoLoad() {
        return refreshEnabled;
    }

    @Override
    public void pauseAutoLoad() {
        // Differs from stopAutoLoad only in leaving refreshEnabled unchanged.
        stopWork();
    }

    @Override
    public void stopAutoLoad() {
        refreshEnabled = false;
        stopWork();
    }

    @Override
    public void setExtra(String key, Object value) {
        putExtra(key, value);
    }

    @Override
    public int getStrategyMode() {
        return waterfallMode;
    }

    @Override
    public OptAdLoadListener getLoadListener() {
        return listener;
    }
}
