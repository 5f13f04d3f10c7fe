package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.base.AppContextHolder;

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

    /** Robolectric keeps alarms per AlarmManager instance; the service's locale-wrapped context has its own. */
    static boolean armed(Context context, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        return alarms.getScheduledAlarms().stream()
                .anyMatch(a -> a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()));
    }

    /** Set-up runs on a worker thread: waits for the alarm receiver, then runs the broadcasts it sent. */
    static KeepLiveService startService(Application app) throws InterruptedException {
        AppContextHolder.getInstance().init(app); // SafeApplication does this in the app
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class).create().get();
        for (int i = 0; i < 100 && !registered(app, "config"); i++) Thread.sleep(50);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void createRegistersReceiversAndArmsAlarms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeepLiveService service = startService(app);
        for (String action : new String[]{"config", "user_report", "power_error", "rom_one_day_repeat", "wifi_disconnect_noti",
                Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_SCREEN_ON}) {
            assertTrue(action, registered(app, action));
        }
        // the 21:00 daily alarm, and the chains the first broadcasts start (power_error included)
        for (String action : new String[]{"rom_one_day_repeat", "heartbeat", "config", "update", "user_report", "power_error"}) {
            assertTrue(action, armed(service, action));
        }
    }
}
