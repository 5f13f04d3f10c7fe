/*
 * Checks the local reminder pop-up for two reminder types. The CPU reminder's button goes through
 * the notify splash with type 11 and source cpu_cooler. The data reminder is opened from the
 * intent that NotificationHelper itself starts, and its text shows the amount in megabytes.
 */
package com.cylerix.android.keepsafe.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;
import lib.keepsafe.module.main.notify.storage.NotificationHelper;

/** The CPU reminder pop-up shows its text and its button opens the CPU cooler through the splash; the data reminder shows its amount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalNotificationActivityTest {

    @Test
    public void cpuReminderOpensTheCoolerAndDataReminderShowsItsAmount() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        // reminder_type 0 selects the CPU reminder layout, checked by the cooldown button text.
        Intent start = new Intent(app, LocalNotificationActivity.class).putExtra("reminder_type", 0);
        LocalNotificationActivity activity = Robolectric.buildActivity(LocalNotificationActivity.class, start).setup().get();
        assertEquals(app.getString(R.string.Home_Cooldown), ((TextView) activity.findViewById(R.id.reminder_button)).getText().toString());
        activity.findViewById(R.id.reminder_button).performClick();
        // The button goes to the splash instead of the cooler screen directly, and the type and
        // FROM extras tell the splash where to go next.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifySplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("type", -1));
        assertEquals("cpu_cooler", next.getStringExtra("FROM"));
        // the mobile-data reminder, opened as NotificationHelper opens it (no reminder_ui_type), shows the month's amount
        NotificationHelper.getInstance().showFlowNotification(app, true, 3670016L);
        // The intent NotificationHelper started is reused, so the activity gets the same extras it
        // would get in the app.
        activity = Robolectric.buildActivity(LocalNotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("3.5MB used this month", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
    }
}
