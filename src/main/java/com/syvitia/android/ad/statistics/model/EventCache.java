/*
 * Keeps a bounded, persistable queue of JSON events for one EventChannel, split into pending
 * events and events already handed out for sending. addToCache appends new events. fillSending
 * drains the pending events into an outgoing array. removeSending drops the ones that were
 * delivered. cloneAll folds both lists into a new cache capped at MAX_CACHE, and mergeDiskCache
 * puts a stored cache's events in front of the current ones. A CancellationTokenSource guarded by
 * the instance lock lets a scheduled retry be cancelled and replaced.
 */
package com.syvitia.android.ad.statistics.model;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.android.ad.model.EventChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 持久化事件队列
 * 缓冲区中的数量是动态变化的，因为系统在其运行过程中不断有新的事件添加，
 * 而缓冲区中的事件也会被消耗掉(这个过程也可能失败，当失败时，这些事件将重新回到缓冲区中)。
 * 最简单的做法：缓冲区做成有限的queue队列，只保留最新的MAX_CACHE条数据
 */
public class EventCache {

    public static final String TAG = "EventCache";
    /**
     * Cap used by addToCache and mergeDiskCache on the pending list and by cloneAll on the
     * combined copy; when trimming, the entries at the front, the oldest, are the ones dropped.
     */
    public static final int MAX_CACHE = 150;

    private List<JsonElement> events;
    /**
     * Marked transient, so Gson and Java serialization skip it; a saved copy keeps only pending
     * events and the channel, which is why cloneAll moves in-flight events into the pending list
     * first.
     */
    private transient List<JsonElement> sendingEvents;
    public EventChannel eventChannel;

    /**
     * Instantiates a new Channel event cache.
     */
    public EventCache() {
        events = new ArrayList<>(2);
        sendingEvents = new ArrayList<>(2);
    }

    /**
     * Instantiates a new Channel event cache.
     *
     * @param events the events
     */
    public EventCache(List<JsonElement> events) {
        this.events = events;
    }

    /**
     * Add events to cache.
     * 添加到队列中
     *
     * @param elements the elements
     */
    public void addToCache(JsonArray elements) {
        // Worked case: 140 cached plus 20 new gives total 160 and move 10, so the combined list is
        // rebuilt and only its last 150 entries are kept.
        int total = events.size() + elements.size();
        int move = total - MAX_CACHE;

        //  最多缓存150个,超出最大缓存，移动前面不需要的元素
        if (move > 0) {
            List<JsonElement> newCachelist = new ArrayList<>(total);
            newCachelist.addAll(events);
            for (JsonElement json : elements) {
                newCachelist.add(json);
            }

            // Clearing is safe here because the sublist taken next is a view of newCachelist, not
            // of events.
            events.clear();
            events.addAll(newCachelist.subList(move, newCachelist.size()));
        } else {
            for (JsonElement event : elements) {
                events.add(event);
            }
        }

    }

    /**
     * Add sending event.
     *
     * @param errorEvent the error event
     */
    public void addToSending(JsonObject errorEvent) {
        sendingEvents.add(errorEvent);
    }

    /**
     * Fill sending.
     *
     * @param target the target
     */
    public void fillSending(JsonArray target) {
        int size = events.size();
        if(size>0){
            for (JsonElement json : events) {
                target.add(json);
            }
            // Events are moved, not copied: afterwards they sit in target and sendingEvents but
            // are no longer pending, until removeSending drops the delivered ones.
            sendingEvents.addAll(events);
            events.clear();
        }
    }

    /**
     * Merge disk cache.
     *
     * @param diskCache the disk cache
     */
    public void mergeDiskCache(EventCache diskCache) {
        if (diskCache == null) {
            return;
        }

        int size = events.size();
        // A full pending list takes nothing from disk. Example: 100 pending and 80 on disk give
        // move 30, so the 50 newest disk entries go in front of the current ones and the list
        // holds exactly 150.
        if (size < MAX_CACHE) {
            List<JsonElement> diskEvents = diskCache.events;
            int diskSize = diskEvents.size();
            int move = size + diskSize - MAX_CACHE;

            List<JsonElement> addEvents;
            if (move > 0) {
                addEvents = diskEvents.subList(move, diskSize);
            } else {
                addEvents = diskEvents;
            }

            events.addAll(0, addEvents);
        }

    }

    /**
     * Remove sending boolean.
     *
     * @param successEvents the success events
     * @return the boolean
     */
    public boolean removeSending(JsonArray successEvents) {
        boolean hasChanged = false;
        if (sendingEvents.size() > 0) {
            Iterator<JsonElement> iter = sendingEvents.iterator();
            while (iter.hasNext()) {
                JsonElement event = iter.next();
                // Matching uses JsonElement equality, so every sending entry equal to a delivered
                // one is removed, duplicates included.
                if (successEvents.contains(event)) {
                    iter.remove();
                    hasChanged = true;
                }
            }
        }
        return hasChanged;
    }

    /**
     * Is empty boolean.
     *
     * @return the boolean
     */
    public boolean isEmpty() {
        return events.isEmpty() && sendingEvents.isEmpty();
    }

    /**
     * Clone all.
     *
     * @return the channel event cache
     */
    public EventCache cloneAll() {
        // Pending events come first, so when the cap below trims the front, pending events are
        // dropped before sending ones.
        List<JsonElement> currentList = new ArrayList<>(events.size() + sendingEvents.size());
        currentList.addAll(events);
        currentList.addAll(sendingEvents);


        int total = currentList.size();
        int move = total - EventCache.MAX_CACHE;

        //  缓存最新的MAX个数
        if (move > 0) {
            // Copied into a new ArrayList so the clone owns its list instead of a view over this
            // temporary one.
            currentList = new ArrayList<>(currentList.subList(move, total));
        }

        EventCache cache = new EventCache(currentList);
        cache.eventChannel = this.eventChannel;
        return cache;
    }

    /**
     * The Token source.
     */
    public transient CancellationTokenSource tokenSource = null;

    /**
     * Gets retry cancel token.
     *
     * @return the retry cancel token
     */
    public CancellationToken getRetryCancelToken() {

        // Under the lock, any earlier token is cancelled before a new one is issued, so at most
        // one retry token from this cache is live at a time.
        synchronized (this) {
            cancelRetry();

            tokenSource = new CancellationTokenSource();
            return tokenSource.getToken();
        }
    }

    /**
     * Cancel retry.
     */
    public void cancelRetry() {
        synchronized (this) {
            if (tokenSource != null) {

                try {
                    // Any error from cancelling is swallowed so the field is still reset to null.
                    tokenSource.cancel();
                } catch (Throwable ignored) {

                }

                tokenSource = null;
            }
        }
    }
}
