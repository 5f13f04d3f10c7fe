/*
 * Keeps per-app queues of events that are being sent or waiting to be resent, and mirrors them to
 * a JSON file in app storage so unsent events survive a restart. Events are added as sending, then
 * removed when a send finishes; failed ones move into the retry cache, and scheduleRetry
 * re-reports the channel after an exponential delay unless fillCacheEvents cancels it by pulling
 * the cached events into the next send. The disk file is merged into memory once, lazily, and each
 * save rewrites the whole file. Every access to the map synchronizes on the map itself.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.TagAdEvent;
import com.syvitia.android.ad.common.GsonUtil;
import com.syvitia.android.ad.model.EventChannel;
import com.syvitia.android.ad.statistics.model.EventCache;
import com.syvitia.common.IOUtil;
import com.syvitia.common.MLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdEventCache {

    private static final String TAG = "AdEventCache";

    /**
     * Keyed by the id EventChannel.getAppId returns; keys may be null, which snapshotCaches checks
     * for.
     */
    private static final Map<Integer, EventCache> eventCaches = new ArrayMap<>();

    /**
     * Set at the start of the first load so the file is merged into memory only once; cleared
     * again if that load throws.
     */
    private static volatile boolean diskCacheLoaded = false;

    /**
     * When false, caches under a null app id stay in memory but are left out of snapshots, and so
     * out of the saved file and out of cached-event reporting.
     */
    public static boolean keepNullAppIds = true;

    private static File getCacheFile(Context context, String append) {
        String fileName = "ad_events";
        String suffix;
        if (!TextUtils.isEmpty(append)) {
            suffix = fileName + append;
        } else {
            suffix = fileName;
        }
        // Example: append ".temp" gives <filesDir>/igg_ad_data/ad_events.temp; null or empty gives
        // ad_events.
        File dir = new File(context.getFilesDir(), "igg_ad_data");
        return new File(dir, suffix);
    }

    private static void saveDiskCache(Context context) {
        if (context == null) {
            return;
        }

        // Loading before writing matters: without it, the first save after startup would overwrite
        // events still on disk that were never merged into memory.
        synchronized (eventCaches) {
            // ensure load disk cache
            loadDiskCache(context, false);

            FileWriter fileWriter = null;
            try {
                // Writing a temp file and then swapping it in keeps the previous file intact if
                // writing fails; if a stop happens after the delete, loadDiskCache renames the
                // temp file into place.
                File tempFile = getCacheFile(context, ".temp");
                IOUtil.createFile(tempFile);
                fileWriter = new FileWriter(tempFile);
                // save
                List<EventCache> tempCaches = snapshotCaches();
                GsonUtil.getGson().toJson(tempCaches, fileWriter);
                // The writer must be closed before the rename so its buffered JSON reaches the
                // temp file.
                IOUtil.closeQuietly(fileWriter);
                // replace old file
                File file = getCacheFile(context, null);
                IOUtil.delete(file.getPath());
                tempFile.renameTo(file);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(fileWriter);
            }
        }
    }

    public static void fillCacheEvents(JsonArray events, EventChannel eventChannel) {
        if (events == null) {
            return;
        }

        synchronized (eventCaches) {
            if (eventCaches.size() <= 0) {
                return;
            }
            Integer appId = EventChannel.getAppId(eventChannel);
            EventCache eventCache = eventCaches.get(appId);
            if (eventCache != null) {
                // Cached events are appended to the outgoing batch, so a retry already waiting for
                // this channel is no longer needed.
                eventCache.fillSending(events);
                MLog.debug(TAG, "fillCacheEvents - size: " + events.size());
                // cancel retry
                eventCache.cancelRetry();
            }
        }
    }

    public static void addSendingEvent(Context context, JsonObject event, EventChannel eventChannel) {
        if (event == null) {
            return;
        }
        synchronized (eventCaches) {
            EventCache eventCache;
            Integer appId = EventChannel.getAppId(eventChannel);
            eventCache = eventCaches.get(appId);
            if (eventCache == null) {
                eventCache = createEventCache(eventChannel, appId);
            }
            eventCache.addToSending(event);

            // The whole file is rewritten for each added event, while the lock is still held.
            saveDiskCache(context);
        }
    }

    public static void scheduleRetry(EventChannel eventChannel, int retryCount) {
        // The cache is only looked up or created here to get its cancel token; the delayed report
        // itself runs outside the lock.
        int delay = retryDelay(retryCount);
        Integer appId = EventChannel.getAppId(eventChannel);
        EventCache eventCache;
        synchronized (eventCaches) {
            eventCache = eventCaches.get(appId);
            if (eventCache == null) {
                eventCache = createEventCache(eventChannel, appId);
            }
        }
        // report again after the delay unless the retry gets cancelled
        Task.delay(delay).continueWith(task -> {
            reportEvent(eventChannel, retryCount + 1);
            return null;
        }, eventCache.getRetryCancelToken());
    }

    /**
     * Caller must hold the lock on eventCaches; replaces any cache already stored under the same
     * id.
     */
    private static EventCache createEventCache(EventChannel event, Integer appId) {
        EventCache eventCache;
        eventCache = new EventCache();
        eventCache.eventChannel = event;
        eventCaches.put(appId, eventCache);
        return eventCache;
    }

    public static void removeEventCache(Context context, JsonArray events, EventChannel eventChannel, boolean isSuccess) {
        if (events == null || events.size() <= 0) {
            return;
        }
        MLog.debug(TAG, "removeEventCache - " + isSuccess);

        synchronized (eventCaches) {
            EventCache eventCache;
            boolean saveDisk = false;
            Integer appId = EventChannel.getAppId(eventChannel);
            eventCache = eventCaches.get(appId);

            if (eventCache != null) {
                // Its result decides whether the file needs rewriting.
                saveDisk = eventCache.removeSending(events);
                // cache is empty
                if (isSuccess && eventCache.isEmpty()) {
                    // The entry is dropped only on success, because on failure the block below
                    // refills it.
                    eventCaches.remove(appId);
                    saveDisk = true;
                }
            }

            // failed
            if (!isSuccess) {
                if (eventCache == null) {
                    eventCache = createEventCache(eventChannel, appId);
                }
                // Failed events move into the cache so a later retry or fillCacheEvents can send
                // them again.
                eventCache.addToCache(events);
                saveDisk = true;
            }

            if (saveDisk) {
                saveDiskCache(context);
            }
        }
    }

    private static List<EventCache> snapshotCaches() {
        List<EventCache> tempCaches;
        synchronized (eventCaches) {
            tempCaches = new ArrayList<>(eventCaches.size());
            for (Map.Entry<Integer, EventCache> entry : eventCaches.entrySet()) {
                // skip null app id unless kept
                if (!keepNullAppIds && entry.getKey() == null) {
                    continue;
                }
                EventCache eventCache = entry.getValue();
                if (eventCache != null) {
                    // Each cache is copied with cloneAll so callers can use the list after the
                    // lock is released.
                    tempCaches.add(eventCache.cloneAll());
                }
            }
        }
        return tempCaches;
    }

    /**
     * Returns null when the file is absent on the first load, or when it was already loaded and
     * taken is false; a first load with taken false returns the raw parsed list, and taken true
     * returns a snapshot of the merged map.
     */
    private static List<EventCache> loadDiskCache(Context context, boolean taken) {
        MLog.debug(TAG, "loadDiskCache: " + taken);
        List<EventCache> tempCaches = null;

        synchronized (eventCaches) {
        if (!diskCacheLoaded) {
            diskCacheLoaded = true;
            File file = getCacheFile(context, null);
            // A missing main file with a temp file present means a save stopped between the delete
            // and the rename, so the temp copy is recovered.
            if (!file.exists()) {
                File tempFile = getCacheFile(context, ".temp");
                if (tempFile.exists()) {
                    tempFile.renameTo(file);
                }
            }

            // load disk cache
            if (file.exists()) {
                MLog.debug(TAG, "loadDiskCache: exist");
                FileReader fileReader = null;
                try {
                    fileReader = new FileReader(file);
                    tempCaches = GsonUtil.getGson().fromJson(fileReader, new TypeToken<List<EventCache>>() {
                    }.getType());
                    MLog.debug(TAG, "loadDiskCache - size: " + tempCaches.size());
                    // synchronize
                    synchronized (eventCaches) {
                        for (EventCache tempCache : tempCaches) {
                            if (tempCache == null || tempCache.isEmpty()) {
                                continue;
                            }
                            Integer appId = EventChannel.getAppId(tempCache.eventChannel);
                            EventCache eventCache = eventCaches.get(appId);
                            if (eventCache == null) {
                                eventCaches.put(appId, tempCache);
                            } else {
                                // A cache already created in memory for this app id, for example
                                // by an add made before this load, takes in the disk entries
                                // instead of being replaced.
                                eventCache.mergeDiskCache(tempCache);
                            }
                        }
                        if (taken) {
                            tempCaches = snapshotCaches();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Clearing the flag lets the next save or report try to load the file again.
                    diskCacheLoaded = false;
                } finally {
                    IOUtil.closeQuietly(fileReader);
                }
            }
        } else if (taken) {
            synchronized (eventCaches) {
                tempCaches = snapshotCaches();
            }
        }
        }

        return tempCaches;
    }

    private static void reportEvent(EventChannel eventChannel, int retryCount) {
        TagAdEvent adEvent = new TagAdEvent();
        adEvent.setEventChannel(eventChannel);
        // A count of 0, as used by the startup report, leaves the event's retry count unset.
        if (retryCount > 0) {
            adEvent.setRetryCount(retryCount);
        }
        ADIGGAgent.getInstance().onEvent(adEvent);
    }

    static void reportCachedEvents(Context context) {
        try {
            long start = System.currentTimeMillis();
            // Merges the disk file first, then triggers one report per non-empty app cache; any
            // failure is only printed.
            List<EventCache> tempCaches = loadDiskCache(context, true);
            if (tempCaches != null) {
                for (EventCache eventCache : tempCaches) {
                    if (eventCache == null || eventCache.isEmpty()) {
                        continue;
                    }
                    reportEvent(eventCache.eventChannel, 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static int retryDelay(int count) {
        // cap the exponent at 10
        int index = Math.min(count, 10);
        // Example: count 0 gives 2^0*1000*2 = 2000 ms, count 3 gives 16000 ms, and any count of 10
        // or more gives 2^10*2000 = 2,048,000 ms, about 34 minutes.
        return (int) (Math.pow(2, index) * 1000 * 2.0);
    }
}
