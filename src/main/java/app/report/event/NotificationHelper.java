/*
 * Keeps events in memory and in an EventCache and uploads them in batches through the plugged-in
 * EventUploader. saveEvent stores an event, adds it to pendingEvents and calls uploadEvents. Once
 * at least maxCount events are pending and the network is reported available, up to maxCount of
 * them move into reportingEvents and are sent. The uploading flag allows only one batch in flight.
 * A success callback deletes that batch from the cache and tries the next batch, while an error
 * only clears the flag.
 */
package app.report.event;

import android.content.Context;
import android.text.TextUtils;

import app.report.ReportLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationHelper implements EventUploader.UploadCallback {

    public EventUploader uploader;
    /**
     * True from the moment a batch is claimed until a callback or a failed send clears it.
     */
    public final AtomicBoolean uploading = new AtomicBoolean(false);
    public EventCache cache;
    public int maxCount = 5;
    public final ConcurrentLinkedQueue<EventRecord> pendingEvents = new ConcurrentLinkedQueue<>();
    /**
     * Holds the batch being sent; records stay here after an upload error and are resent with the
     * next batch.
     */
    public final ConcurrentLinkedQueue<EventRecord> reportingEvents = new ConcurrentLinkedQueue<>();

    public static NotificationHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final NotificationHelper instance = new NotificationHelper();

        public static NotificationHelper getInstance() {
            return SingletonHolder.instance;
        }
    }

    public NotificationHelper() {
    }

    public class UploadTask implements Runnable {

        @Override
        public void run() {
            if (cache != null) {
                // Loading needs the cache, so this does nothing if init has not set it.
                loadEvents();
            }
        }
    }

    public final boolean doUpload(Collection<EventRecord> events) {
        ReportLog.logDebug("internalUpload # post...");
        if (uploader != null) {
            String body = uploader.upload(events, this);
            if (body != null) {
                ReportLog.logDebug("body is:" + body);
                return true;
            }
        }
        ReportLog.logDebug("build events request data error");
        return false;
    }

    public final void loadEvents() {
        Collection<EventRecord> readEvents = cache.queryAll();
        for (EventRecord record : readEvents) {
            // The check relies on EventRecord.equals, so a cached row whose id is already queued
            // is skipped, while records with id 0 never match.
            if (!pendingEvents.contains(record) && !reportingEvents.contains(record)) {
                pendingEvents.add(record);
            }
        }
    }

    public void init(Context context) {

        // The cache is opened only on the first init call, but each call queues a reload.
        if (cache == null) {
            EventCache cache = EventCache.getInstance(context, "eventsReport.db", 1);
            cache.init();
            this.cache = cache;
        }

        // 同步缓存中的数据到内存
        TaskExecutor.execute(new UploadTask());
    }

    public void reportEventAsync(final String event) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveEvent(event);
            }
        });
    }

    public final void deleteEvents(Collection<EventRecord> events) {
        if (events != null && !events.isEmpty()) {
            try {
                if (cache != null) {
                    cache.delete(events);
                }
            } catch (Throwable e) {
            }
        }

    }

    @Override
    public void onUploadSuccess(Collection<EventRecord> events) {
        // Deletes and clears reportingEvents, not the collection passed in, then calls
        // uploadEvents in case enough events are pending for another batch.
        deleteEvents(reportingEvents);
        reportingEvents.clear();
        uploading.set(false);
        uploadEvents();
    }

    @Override
    public void onUploadError(Collection<EventRecord> events, Exception err) {
        // reportingEvents is left as it is, so the failed batch counts toward the next batch's
        // size.
        uploading.set(false);
        ReportLog.logDebug("uploadEvent error: " + err);
    }

    public final void uploadEvents() {
        int cacheSize = pendingEvents.size();
        // An upload happens only when the pending count reaches maxCount; with maxCount 5 and 4
        // pending, this only logs.
        if (cacheSize >= maxCount && isUploadReady()) {
            try {
                // The compareAndSet claims the in-flight slot; a second caller finds it already
                // true and returns.
                if (pendingEvents.isEmpty() || !uploading.compareAndSet(false, true)) {
                    ReportLog.logDebug("uploadEvents #### In Process");
                    return;
                }
                ReportLog.logDebug("uploadEvents #### Reached MAX count, to upload");

                // Tops the batch up to maxCount. With 5 and 2 records left from a failed send, 3
                // pending records are added; cnt++ < 3 passes for cnt 0, 1 and 2.
                int countToUpload = maxCount - reportingEvents.size();
                if (countToUpload > 0) {
                    Iterator<EventRecord> iterator = pendingEvents.iterator();
                    int cnt = 0;
                    while (cnt++ < countToUpload && iterator.hasNext()) {
                        reportingEvents.add(iterator.next());
                    }
                }
                if (reportingEvents.isEmpty()) {
                    uploading.set(false);
                    ReportLog.logDebug("uploadEvents #### Empty, return");
                    return;
                }

                boolean rst = doUpload(reportingEvents);
                if (!rst) {
                    uploading.set(false);
                    ReportLog.logDebug("uploadEvents #### Empty, return");
                    return;
                }

                // Records move out of pendingEvents only after the send starts, so a failed send
                // leaves them pending as well as in reportingEvents.
                pendingEvents.removeAll(reportingEvents);
                ReportLog.logError("uploadEvents #### remove reportEvents, left events: " + pendingEvents.size());
            } catch (Exception e) {
                uploading.set(false);
                ReportLog.logDebug("update events exception : " + e.getMessage());
            }
        } else {
            ReportLog.logDebug("uploadEvents #### no Enough = " + cacheSize + " || no Network, Return");
        }
    }

    public final boolean isUploadReady() {
        return uploader != null && uploader.isNetworkAvailable();
    }
    public final void saveEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            ReportLog.logDebug("event == null or '' ");
            return;
        }

        ReportLog.logDebug("reportEvent #save event: " + event);

        final long id = cache != null ? cache.insert(event) : -1;
        // A failed insert (-1) or a missing cache becomes id 0, which makes the record equal only
        // to itself.
        EventRecord record = new EventRecord(id == -1 ? 0 : id, event);
        pendingEvents.add(record);

        uploadEvents();
    }

    /**
     * Called from ReportSdk's init task with the corrected count.
     */
    public synchronized void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
