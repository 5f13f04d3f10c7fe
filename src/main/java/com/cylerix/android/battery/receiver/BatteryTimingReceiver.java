/*
 * Applies either the timed power mode or the recovery mode through CommonUtils.applyBatteryMode.
 * It reads the start time, end time and both mode numbers from KeyValueStore. For the two alarm
 * actions, the choice follows which alarm fired, and that same alarm is armed again for its next
 * time. For the direct action, the current minute of the day is compared with the window. Nothing
 * is applied when no start hour is stored, or when the app may not write system settings.
 */
package com.cylerix.android.battery.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cylerix.android.battery.util.CommonUtils;

import java.util.Calendar;

import app.storage.KeyValueStore;

/**
 * Timed power modes. "battery_timing" comes right after the times are saved and applies the mode
 * that fits the current time; "battery_timing_inner" (start time) and "battery_timing_recovery"
 * (end time) come from the daily exact alarms, which are armed again for the next day.
 */
public class BatteryTimingReceiver extends BroadcastReceiver {
    public static final String ACTION_TIMING = "battery_timing";
    public static final String ACTION_INNER = "battery_timing_inner";
    public static final String ACTION_RECOVERY = "battery_timing_recovery";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        KeyValueStore store = KeyValueStore.getInstance();
        int startHour = store.getIntWithDefault("battery_timing_start_hour", -1);
        // A start hour of -1 means no timing is saved. Then nothing is applied and no alarm is
        // armed again, so the daily chain stops here.
        if (action == null || startHour == -1) {
            return;
        }
        // Times are counted in minutes since midnight, so 22:30 gives 22*60+30 = 1350.
        int start = startHour * 60 + store.getIntWithDefault("battery_timing_start_minute", 0);
        int end = store.getIntWithDefault("battery_timing_end_hour", 0) * 60 + store.getIntWithDefault("battery_timing_end_minute", 0);
        boolean inner;
        if (ACTION_INNER.equals(action)) {
            inner = true;
            // The alarm is armed again before the settings permission check, so the daily alarms
            // keep running even while the mode cannot be applied.
            rearm(context, action, start);
        } else if (ACTION_RECOVERY.equals(action)) {
            inner = false;
            rearm(context, action, end);
        } else if (ACTION_TIMING.equals(action)) {
            Calendar now = Calendar.getInstance();
            // Example with start 1380 (23:00) and end 450 (07:30): start > end, so 02:00 (120) is
            // inside because 120 < 450, and 12:00 (720) is outside. When start equals end, the
            // first branch is taken and no minute is inside.
            int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // The window may pass midnight (23:00 to 07:30).
            inner = start <= end ? minutes >= start && minutes < end : minutes >= start || minutes < end;
        } else {
            return;
        }
        // From API 23, Settings.System.canWrite must be true. Without that grant, the mode is
        // skipped without any message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            return;
        }
        // Inside the window the timed mode is applied, otherwise the recovery mode. Either one
        // reads as 0 when it was never stored.
        int mode = store.getIntWithDefault(inner ? "battery_timing_mode" : "battery_timing_recovery_mode", 0);
        CommonUtils.applyBatteryMode(mode, context);
    }

    /**
     * Schedules action for minuteOfDay today, or for tomorrow if that moment is now or already
     * past. For example, an inner alarm handled at 23:00:00.2 finds 23:00:00.000 past and sets
     * 23:00 tomorrow.
     */
    private static void rearm(Context context, String action, int minuteOfDay) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        next.set(Calendar.MINUTE, minuteOfDay % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Using <= rather than < stops an alarm handled at exactly its own time from being set to
        // fire again at once.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The request code comes from CommonUtils.getTimingJobId for each action. AlarmManager
        // replaces an earlier alarm that has an equal PendingIntent, so each action keeps a single
        // pending alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, CommonUtils.getTimingJobId(action),
                new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. Older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
        }
    }
}
