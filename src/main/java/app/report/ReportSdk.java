/*
 * Connects an uploader to the NotificationHelper singleton, then initializes the event queue and
 * the DataCache on a TaskExecutor thread and reports the result through InitCallback. init first
 * corrects its arguments and then hands off to startInit. The background task calls the helper's
 * init, then sets its batch size, then calls DataCache init, in that order.
 */
package app.report;

import android.content.Context;

import app.report.db.DataCache;
import app.report.event.EventUploader;
import app.report.event.NotificationHelper;
import app.report.event.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReportSdk {

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean initializing = new AtomicBoolean(false);

    public static void init(final Context context, boolean enableLog, int reportCount, final ReportSdk.InitCallback callback, EventUploader uploader) {
        if (enableLog) {
            ReportLog.setEnabled(enableLog);
        }
        // A count of zero or less falls back to 5, so init(..., 0, ...) makes the helper wait for
        // five pending events before it uploads.
        if (reportCount <= 0) {
            ReportLog.logDebug("nm is zero initReport fail");
            reportCount = 5;
        }

        // This is set before the task is queued, so the uploader is in place even if the
        // background init is skipped or throws.
        NotificationHelper.getInstance().uploader = uploader;
        startInit(context, reportCount, callback);
    }

    public static void startInit(final Context context, final int reportCount, final InitCallback callback) {
        ReportLog.logDebug("Execute Init SDK");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportLog.logDebug("Execute Init SDK Task");
                    // Only one init task runs at a time; a task that finds another already running
                    // returns at once and calls neither callback method.
                    if (!initializing.compareAndSet(false, true)) {
                        return;
                    }
                    NotificationHelper.getInstance().init(context);

                    NotificationHelper.getInstance().setMaxCount(reportCount);

                    ReportLog.logDebug("Init DataCache");
                    DataCache.getInstance().init(context);

                    initialized.set(true);

                    ReportLog.logDebug("Execute Init SDK Success");
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (Exception e) {
                    ReportLog.logDebug("Execute Init SDK Task Failed");
                    if (callback != null) {
                        callback.onError();
                    }
                } finally {
                    // This is reset after both success and failure, so a later init call can run
                    // the whole sequence again.
                    initializing.set(false);
                }
            }
        });
    }

    public interface InitCallback {
        void onSuccess();

        void onError();
    }

}
