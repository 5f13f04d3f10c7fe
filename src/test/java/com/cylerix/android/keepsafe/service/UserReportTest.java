/*
 * Moves the default time zone so local time falls in the 20:00 hour, then seeds the store with an
 * old last-pop time. It registers a launcher as the home app and records it as the most recent
 * foreground package. After that it starts the keep-alive service and looks for the report view
 * among the window manager's views. A click on Details must start the report list. The finally
 * block puts the original zone back so later tests in the JVM see it.
 */
package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.cylerix.android.keepsafe.ui.cleanreport.CleanReportListActivity;
import com.cylerix.android.keepsafe.widget.UserReportView;
import com.cylerix.android.keepsecure.R;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.storage.KeyValueStore;

/** In the evening, with the launcher in front, KeepLiveService's user_report broadcast pops the report up; it opens the report list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserReportTest {

    @Test
    public void theEveningReportShowsOverTheLauncherAndOpensTheList() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        // Integer division by 3600000 counts whole hours since the epoch, and % 24 gives the UTC
        // hour. For example, at 05:xx UTC this gives 20 - 5 = 15.
        int offset = 20 - (int) ((System.currentTimeMillis() / 3600000L) % 24); // a zone where it is 20:xx now
        // Offsets outside GMT-12..GMT+14 move by one day: 15 becomes -9, and GMT-9 makes 05:xx UTC
        // read as 20:xx the day before. %+d always prints a sign, giving ids such as "GMT-9".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset > 14 ? offset - 24 : offset)));
        try {
            com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(ctx);
            KeyValueStore.getInstance().setContext(ctx);
            // Robolectric's DateUtils.isToday counts from its own clock, in which 0 is today: the last pop is two real days back.
            KeyValueStore.getInstance().putLong("time_pop_user_report", System.currentTimeMillis() - 2 * 86400000L);
            // Clears the stored report time so no earlier report this day is on record.
            KeyValueStore.getInstance().putLong("user_report_time", 0);
            KeyValueStore.getInstance().putBoolean("show_clean_report", true);
            ResolveInfo home = new ResolveInfo();
            home.activityInfo = new ActivityInfo();
            home.activityInfo.packageName = "com.example.launcher";
            home.activityInfo.name = "Home";
            // Makes the launcher package the resolver for MAIN/HOME, so the code that finds the
            // home app sees it.
            shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
            // A foreground event one second ago makes the launcher the latest app in front in the
            // usage stats.
            shadowOf((UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE))
                    .addEvent("com.example.launcher", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);

            // startService waits for the worker-thread set-up and then idles the main looper,
            // which delivers the user_report broadcast that adds the report window.
            KeepLiveServiceTest.startService(ctx);
            ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
            View report = windows.getViews().stream().filter(v -> v instanceof UserReportView).findFirst().orElse(null);
            // On failure the message lists every window view, so the test output shows what was
            // shown in its place.
            assertTrue(String.valueOf(windows.getViews()), report != null);
            java.util.ArrayList<View> details = new java.util.ArrayList<>(); // the user taps the report's "Details"
            report.findViewsWithText(details, ctx.getString(R.string.SensitivePermissions_ShowDetails), View.FIND_VIEWS_WITH_TEXT);
            details.get(0).performClick();
            // Idling runs any work the click posted before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CleanReportListActivity.class.getName(),
                    shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
