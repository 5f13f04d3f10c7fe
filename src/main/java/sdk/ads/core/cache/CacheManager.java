package sdk.ads.core.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import ad.wrapper.BaseAd;

/**
 * Loaded ads of one format, per placement, best eCPM first. The loaders fill it; the placements
 * take the best ad with getAd and hand it back with removeAd after showing it, which uses it up and lets
 * the placement's loader refill. Ads expire maxAgeMs after they entered the cache.
 */
public class CacheManager<T extends BaseAd<?>> {

    /** Told when an ad of the placement was used; returns whether a refill was started. */
    public interface OnCacheUsedListener {
        boolean onCacheUsed();
    }

    public static final long DEFAULT_MAX_AGE_MS = 60 * 60 * 1000L;

    private final Map<String, List<T>> ads = new HashMap<>();
    private final Map<T, Long> addedAt = Collections.synchronizedMap(new IdentityHashMap<>());
    private final Map<String, OnCacheUsedListener> usedListeners = new HashMap<>();
    private final Map<String, List<OptAdShowListener>> showListeners = new HashMap<>();
    private final long maxAgeMs;

    public CacheManager() {
        this(DEFAULT_MAX_AGE_MS);
    }

    public CacheManager(long maxAgeMs) {
        this.maxAgeMs = maxAgeMs;
    }

    /** The placement's live list (synchronized; lock it while iterating). */
    public List<T> getAds(String placementId) {
        synchronized (ads) {
            List<T> list = ads.get(placementId);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<>());
                ads.put(placementId, list);
            }
            return list;
        }
    }

    public void addAd(String placementId, T ad) {
        if (ad == null) {
            return;
        }
        List<T> list = getAds(placementId);
        synchronized (list) {
            if (!list.contains(ad)) {
                list.add(ad);
                addedAt.put(ad, now());
            }
            sort(list);
        }
        synchronized (showListeners) {
            showListeners.remove(placementId);
        }
    }

    /** Number of usable ads of the placement. */
    public int getStatus(String placementId) {
        List<T> list = getAds(placementId);
        synchronized (list) {
            removeExpired(list);
            return list.size();
        }
    }

    /**
     * Keeps a show listener whose show found no ad, until the placement's next ad arrives.
     */
    public void addShowListener(String placementId, OptAdShowListener listener) {
        synchronized (showListeners) {
            List<OptAdShowListener> list = showListeners.get(placementId);
            if (list == null) {
                list = new ArrayList<>();
                showListeners.put(placementId, list);
            }
            list.add(listener);
        }
    }

    /** Best ad of the placement that is still usable, or null; it stays in the cache. */
    public T getAd(String placementId) {
        List<T> list = getAds(placementId);
        synchronized (list) {
            removeExpired(list);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /** Takes back an ad after a show: it is used up, so it leaves the cache and the loader hears of it. */
    public void removeAd(T ad) {
        if (ad == null) {
            return;
        }
        String placementId = null;
        synchronized (ads) {
            for (Map.Entry<String, List<T>> e : ads.entrySet()) {
                if (e.getValue().remove(ad)) {
                    placementId = e.getKey();
                    break;
                }
            }
        }
        addedAt.remove(ad);
        OnCacheUsedListener listener;
        synchronized (usedListeners) {
            listener = placementId == null ? null : usedListeners.get(placementId);
        }
        if (listener != null) {
            listener.onCacheUsed();
        }
    }

    public void setOnCacheUsedListener(String placementId, OnCacheUsedListener listener) {
        synchronized (usedListeners) {
            usedListeners.put(placementId, listener);
        }
    }

    /** Drops expired ads of every placement. */
    public void clearExpired() {
        for (List<T> list : snapshot()) {
            synchronized (list) {
                removeExpired(list);
            }
        }
    }

    /** Drops expired ads and puts each placement back in eCPM order. */
    public void refresh() {
        for (List<T> list : snapshot()) {
            synchronized (list) {
                removeExpired(list);
                sort(list);
            }
        }
    }

    protected long now() {
        return System.currentTimeMillis();
    }

    private List<List<T>> snapshot() {
        synchronized (ads) {
            return new ArrayList<>(ads.values());
        }
    }

    private void removeExpired(List<T> list) {
        long now = now();
        for (int i = list.size() - 1; i >= 0; i--) {
            T ad = list.get(i);
            Long at = addedAt.get(ad);
            if (at != null && now - at >= maxAgeMs) {
                list.remove(i);
                addedAt.remove(ad);
            }
        }
    }

    private void sort(List<T> list) {
        Collections.sort(list, (a, b) -> Double.compare(b.getEcpm(), a.getEcpm()));
    }
}
