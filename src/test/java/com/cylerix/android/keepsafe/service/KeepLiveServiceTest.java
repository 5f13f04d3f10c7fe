// Waits for KeepLiveService (and AlarmReceiver) to come off build/not-yet-built.txt; then it moves to
// src/test/java/com/cylerix/android/keepsafe/service/ (J64).
package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** J64: the keep-alive service registers its receivers and arms its alarms. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepLiveServiceTest {

    static boolean registered(Application app, String action) {
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(action));
    }

    static boolean armed(Application app, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        return alarms.getScheduledAlarms().stream()
                .anyMatch(a -> action.equals(shadowOf(a.getOperation()).getSavedIntent().getAction()));
    }

    /** Set-up runs on a worker thread: waits for the alarm receiver, then runs the broadcasts it sent. */
    static void startService(Application app) throws InterruptedException {
        Robolectric.buildService(KeepLiveService.class).create();
        for (int i = 0; i < 100 && !registered(app, "config"); i++) Thread.sleep(50);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createRegistersReceiversAndArmsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startService(app);
        for (String action : new String[]{"config", "user_report", "power_error", "rom_one_day_repeat",
                Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SCREEN_ON}) {
            assertTrue(action, registered(app, action));
        }
        // the 21:00 daily alarm, and the chains the first broadcasts start
        for (String action : new String[]{"rom_one_day_repeat", "heartbeat", "config", "update", "user_report"}) {
            assertTrue(action, armed(app, action));
        }
    }
}
