package core.app.shared.feature.notify.data;

import android.content.Context;

import com.cylerix.android.keepsafe.manager.CpuTempManager;
import com.cylerix.android.keepsafe.util.TemperatureUtils;
import com.pelrivik.android.base.utils.SPHelper;

import app.storage.KeyValueStore;

/** Values the local reminder screen shows, and the record of which reminders were shown. */
public class NotifyDataUtil {

    /** Degrees Celsius; 0 or less when the device gives no reading. */
    public static float getCpuTemperature(Context context) {
        return CpuTempManager.INSTANCE.getCpuTemperature();
    }

    public static String formatTemperature(Context context, float temperature) {
        return TemperatureUtils.Companion.formatTemperature(temperature);
    }

    /** Seconds; the last phone boost (AccelerateManager's "accelerate_time"), 0 if never. */
    public static long getLastCleanTime(Context context) {
        return SPHelper.getInstance().getLong("accelerate_time", 0L) / 1000L;
    }

    /** Seconds; the first install time. */
    public static long getBaseTime(Context context) {
        return KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0L) / 1000L;
    }

    public static void markCpuReminderShown(Context context) {
        markShown("cpu");
    }

    public static void markBoostReminderShown(Context context) {
        markShown("boost");
    }

    public static void markResidualReminderShown(Context context) {
        markShown("residual");
    }

    public static void markBatteryReminderShown(Context context) {
        markShown("battery");
    }

    public static void markJunkReminderShown(Context context) {
        markShown("junk");
    }

    public static void markResidualFileReminderShown(Context context) {
        markShown("residual_file");
    }

    public static void markSafeScanReminderShown(Context context) {
        markShown("safe_scan");
    }

    private static void markShown(String type) {
        KeyValueStore.getInstance().putLong("reminder_shown_time_" + type, System.currentTimeMillis());
    }
}
