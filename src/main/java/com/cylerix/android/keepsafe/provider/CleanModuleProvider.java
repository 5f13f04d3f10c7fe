/*
 * Fills the ICleanProvider hooks with this app's battery features: daily alarms, the battery scan
 * screen, ad loading, a pending intent into SplashActivity, a scan count and a status
 * notification. The scheduling methods catch and only print their exceptions, so callers see no
 * error. createCleanPendingIntent returns null instead of throwing.
 */
package com.cylerix.android.keepsafe.provider;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.skyunion.component.service.ICleanProvider;
import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.battery.util.CommonUtils;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity;
import com.cylerix.android.keepsafe.ui.setting.FeedbackActivity;
import com.cylerix.android.keepsafe.util.ADLoadTiming;
import com.cylerix.android.keepsafe.util.AdManager;
import com.cylerix.android.keepsafe.util.BatteryScanUtils;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.DateUtil;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.pelrivik.android.base.BaseApp;

import java.util.Calendar;

public class CleanModuleProvider implements ICleanProvider {

    private int randomRequestCode() {
        // Returns 0 to 999; for example, Math.random() of 0.4567 gives 456. Different codes keep
        // pending intents apart, while a repeated code with the same intent reuses one, and
        // FLAG_UPDATE_CURRENT overwrites its extras.
        return (int) (Math.random() * 1000);
    }

    @Override
    public void showCleanResult(Context context, int hour, int minute, int hour1, int minute1) {
        try {
            // Schedules two daily alarms under separate action names, then broadcasts
            // "battery_timing" at once without waiting for either alarm.
            scheduleDailyAlarm(hour, minute, "battery_timing_inner", context);
            scheduleDailyAlarm(hour1, minute1, "battery_timing_recovery", context);
            context.sendBroadcast(new Intent("battery_timing"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cleanAll(Context context) {
        UpEventUtil.reportEvent("SUM_Battry_Use");
        Intent intent = new Intent(context, BatteryScanAndListActivity.class);
        // NEW_TASK lets the activity start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void loadAd() {
        AdManager.companion.loadAd(ADLoadTiming.Push);
    }

    @Override
    public PendingIntent createCleanPendingIntent(String skip_key) {
        try {
            Application application = BaseApp.getInstance().getApplication();
            Intent intent = new Intent(application, SplashActivity.class);
            intent.putExtra("intent_param_mode", 36);
            intent.putExtra("intent_param_from", 24);
            intent.putExtra("extra_string", skip_key);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Callers must handle null, which is returned on any failure; from API 31 a pending
            // intent must declare FLAG_IMMUTABLE or FLAG_MUTABLE.
            return PendingIntent.getActivity(application, randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCleanableSize() {
        return new BatteryScanUtils().countBatteryScanApps();
    }

    @Override
    public void scheduleClean(Context context, long time) {
        try {
            // This only broadcasts the time; the actual scheduling is left to whichever receiver
            // handles this action.
            Intent intent = new Intent("register_clean_web_cache").putExtra("clean_web_cache_time", time);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cleanJunk(Context context) {
        // Falls back to FeedbackActivity only when sendFeedback returns false.
        boolean b = IntentUtil.sendFeedback(context);
        if (!b) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }


    private void scheduleDailyAlarm(int hourOfDay, int minute, String name, Context context) {
        // 设置为hourOfDay点minute分进行报警
        Calendar calendarAlarm = Calendar.getInstance();
        // Example: at 22:30, asking for 8:00 gives today 08:00:00.000, which is earlier than now,
        // so it moves to tomorrow 08:00. A time equal to now to the millisecond stays today.
        calendarAlarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarAlarm.set(Calendar.MINUTE, minute);
        calendarAlarm.set(Calendar.SECOND, 00);
        calendarAlarm.set(Calendar.MILLISECOND, 00);
        // 如果早于当前时间，则设置为明天
        Calendar calendarNow = Calendar.getInstance();
        if (calendarAlarm.getTimeInMillis() < calendarNow.getTimeInMillis()) {
            calendarAlarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        setAlarm(context, calendarAlarm.getTimeInMillis(), name);
    }

    private void setAlarm(Context context, long timeInMillis, String name) {
        Intent intent = new Intent(name);
        // The request code comes from the action name; if it is the same for a name, setting that
        // name again replaces its earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, CommonUtils.getTimingJobId(name), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From M, setExactAndAllowWhileIdle also fires during Doze; from API 19, setExact is
            // used; below 19, set already fires at the exact time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi); // setExact的替代
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCleanEnabled(int i) {
        return RemoteViewManager.Companion.isEnabled(i);
    }

    @Override
    public Notification createCleanNotification() {
        int month = DateUtil.Companion.getCurrentMonth();
        // Builds the notification from the current month and RAM usage percent, both read when the
        // method is called.
        int memoryUsagePercentInt = CleanUtils.getInstance().getRamPercentRounded(false);
        return RemoteViewManager.Companion.buildNotification(memoryUsagePercentInt, month);
    }
}
