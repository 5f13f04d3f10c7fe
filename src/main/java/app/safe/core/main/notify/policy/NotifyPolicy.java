package app.safe.core.main.notify.policy;

import android.content.Context;

import app.storage.KeyValueStore;

/**
 * When the install and uninstall notices may show: each one until the user turns it off in the
 * settings ("no longer remind").
 */
public class NotifyPolicy {

    /** No periodic notice checks are scheduled, so the counters and checks below stay idle. */
    public static boolean isEnabled() {
        return false;
    }

    public static void resetCounters() {
    }

    public static void scheduleChecks() {
    }

    public static void cancelChecks() {
    }

    public static boolean canInstallNotify(Context context) {
        return !KeyValueStore.getInstance().getBoolean("app_install_no_longer_remind", false);
    }

    public static boolean canUninstallNotify(Context context) {
        return !KeyValueStore.getInstance().getBoolean("app_uninstall_no_longer_remind", false);
    }

    public static void saveUninstallTime(Context context, long time) {
        KeyValueStore.getInstance().putLong("last_uninstall_notify_time", time);
    }
}
