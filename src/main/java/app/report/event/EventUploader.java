/*
 * Lets callers plug in connectivity checks and batch sending; NotificationHelper treats a null
 * return from upload as failure and otherwise waits for UploadCallback.
 */
package app.report.event;

import java.util.Collection;

public interface EventUploader {

    boolean isNetworkAvailable();

    String upload(Collection<EventRecord> events, UploadCallback callback);

    interface UploadCallback {
        void onUploadSuccess(Collection<EventRecord> events);

        void onUploadError(Collection<EventRecord> events, Exception err);
    }

}
