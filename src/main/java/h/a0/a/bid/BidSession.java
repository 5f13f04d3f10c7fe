/*
 * Runs one client-side bidding round for a placement on the bid executor. run() keeps the bid type
 * 2 entries whose platform has a registered factory and config, records their count as total, and
 * starts each platform's init with a BidPlatformInit. Success and failure come back through
 * notifyBidLoaded and notifyBidFailed. Each outcome marks the entry in loadStatus by instance id
 * and cancels its timeout. Once every counted entry has an outcome, tryComplete delivers the
 * collected results at most once.
 */
package h.a0.a.bid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;

import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.platform.factory.AdFactoryBase;
import sdk.ads.core.platform.factory.PlatformRegistry;
import app.ads.config.AdPlatformManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BidSession implements Runnable {
    public final BidManager.BidResultCallback callback;
    public final List<OptAdInfoInner> adInfos;
    public final String placementKey;
    /**
     * Successful bids keyed by instance id; failed entries never appear here, so the array handed
     * to the callback can hold fewer than total entries.
     */
    public final LongSparseArray<BidResult> results = new LongSparseArray<>();
    /**
     * Outcome per instance id, true when loaded and false when failed. Its size compared with
     * total decides completion, and a repeated outcome for the same id overwrites the old one
     * rather than adding a new one.
     */
    public final ConcurrentHashMap<Long, Boolean> loadStatus = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, BidTimeoutTask> timeoutTasks = new ConcurrentHashMap<>();
    /**
     * Number of entries whose init was started; if it is zero, run reports null at once.
     */
    public int total = 0;
    /**
     * Also serves as the monitor for the success and failure handlers, so recording an outcome and
     * checking for completion happen one thread at a time.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BidSession(
        Context context,
        String placementKey,
        List<OptAdInfoInner> adInfos,
        BidManager.BidResultCallback callback
    ) {
        this.placementKey = placementKey;
        this.adInfos = adInfos;
        this.callback = callback;
    }

    public BidManager.BidResultCallback getCallback() {
        return callback;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    @Override
    public void run() {
        if (adInfos == null || adInfos.isEmpty()) {
            if (callback != null) callback.onBids(null);
            return;
        }
        // Entries without a factory or a config are left out of the round and are not counted in
        // total.
        HashMap<OptAdInfoInner, AdBaseConfig> map = new HashMap<>();
        for (OptAdInfoInner adInfo : adInfos) {
            if (adInfo.getBidType() == 2) {
                AdFactoryBase factory = PlatformRegistry.getFactory(adInfo.getPlatformId());
                if (factory != null) {
                    AdBaseConfig config = factory.getConfig();
                    if (config != null) {
                        map.put(adInfo, config);
                    }
                }
            }
        }
        total = map.size();
        if (total == 0) {
            if (callback != null) {
                callback.onBids(null);
            }
            return;
        }
        for (Map.Entry<OptAdInfoInner, AdBaseConfig> entry : map.entrySet()) {
            OptAdInfoInner adInfo = entry.getKey();
            AdBaseConfig baseConfig = entry.getValue();
            AdPlatformManager.getInstance().getPlatform(adInfo.getPlatformId())
                .init(new BidPlatformInit(this, adInfo, baseConfig));
        }
    }

    public class BidTimeoutTask implements Runnable {
        public final OptAdInfoInner adInfo;

        public BidTimeoutTask(OptAdInfoInner adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        public void run() {
            notifyBidFailed(adInfo, "C2S Bid Failed: timeout");
        }
    }

    public final boolean isAllLoaded() {
        return total == loadStatus.size();
    }

    /**
     * 加载成功
     */
    public void notifyBidLoaded(OptAdInfoInner adInfo, BidResult bidResult) {
        handleBidSuccess(adInfo, bidResult);
    }

    /**
     * 加载失败
     */
    public void notifyBidFailed(OptAdInfoInner adInfo, String errorMessage) {
        handleBidFailure(adInfo, errorMessage);
    }

    public void scheduleTimeout(OptAdInfoInner adInfo) {
        startTimeout(adInfo);
    }

    /**
     * 处理 bid 加载成功 —— 已超时则通知竞价失败，并缓存结果
     */
    public final void handleBidSuccess(OptAdInfoInner adInfo, BidResult bidResult) {
        synchronized (completed) {
            // A result that arrives after the round has completed is reported to its handler as
            // lost by timeout, since the callback has already received the results.
            if (completed.get()) {
                if (bidResult.getHandler() != null) {
                    bidResult.getHandler().onBidLost(adInfo, null, BidLoseReason.TIMEOUT);
                }
            }
            loadStatus.put(adInfo.getInstanceId(), true);
            results.put(adInfo.getInstanceId(), bidResult);
            cancelTimeout(adInfo);
            if (isAllLoaded()) {
                tryComplete();
            }
        }
    }

    /**
     * 处理 bid 加载失败
     */
    public final void handleBidFailure(OptAdInfoInner adInfo, String errorMessage) {
        synchronized (completed) {
            loadStatus.put(adInfo.getInstanceId(), false);
            cancelTimeout(adInfo);
            if (isAllLoaded()) {
                tryComplete();
            }
        }
    }

    public final void tryComplete() {
        // compareAndSet lets only the first caller deliver the results; any later completion does
        // nothing, for example a late result arriving after a timeout has already finished the
        // round.
        if (completed.compareAndSet(false, true)) {
            if (callback != null) {
                callback.onBids(results);
            }
        }
    }

    public final void startTimeout(OptAdInfoInner adInfo) {
        BidTimeoutTask timeoutTask = timeoutTasks.get(adInfo.getInstanceId());
        if (timeoutTask == null) {
            timeoutTask = new BidTimeoutTask(adInfo);
            timeoutTasks.put(adInfo.getInstanceId(), timeoutTask);
        }
        // Fires after 10 * 1000 ms, that is 10 seconds, on the main looper and marks the entry
        // failed. A task already stored for the instance is reused and posted again.
        mainHandler.postDelayed(timeoutTask, 10 * 1000);
    }

    public final void cancelTimeout(OptAdInfoInner adInfo) {
        BidTimeoutTask timeoutTask = timeoutTasks.get(adInfo.getInstanceId());
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
            timeoutTasks.remove(adInfo.getInstanceId());
        }
    }
}
