package app.safe.core.main.notify.policy;

import android.content.Context;

import app.analytics.EventTracker;

/** Statistics of the install / uninstall notices. */
public class StatisticsHelper {

    public static void recordEvent(Context context, String event) {
        EventTracker.track(event);
    }

    public static void record(String event) {
        EventTracker.track(event);
    }

    /** The same event, marked as found while a scan was running. */
    public static void recordDanger(String event) {
        EventTracker.track(event, "scanning");
    }

    /** The notice could not be shown: notification permission is off. */
    public static void logPermissionDenied() {
        EventTracker.track("notice_permission_denied");
    }

    /** Outcome of an automatic task (e.g. "AutoSafety"). */
    public static void logSuccess(String task) {
        EventTracker.track("notice_task_success", task);
    }

    public static void logFailure(String task) {
        EventTracker.track("notice_task_fail", task);
    }
}
