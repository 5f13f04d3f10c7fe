package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;

import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The battery-drain rule on fed battery levels, and an alarm re-arming itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmReceiverTest {

    /** Feeds a battery broadcast; KeepLiveService reads the level through BatteryReceiver's BatteryCommand. */
    static void feed(Application app, int level) throws InterruptedException {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 350).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        app.sendStickyBroadcast(battery);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && KeepLiveService.Companion.getBatteryPercent() != level; i++) Thread.sleep(20);
        assertEquals(level, KeepLiveService.Companion.getBatteryPercent());
    }

    @Test
    public void powerErrorNotifiesWhenTheLevelDropsFasterThanTheRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeepLiveServiceTest.startService(app);
        // readings an earlier test stored in the store that outlives a test: start a fresh window
        KeyValueStore.getInstance().putInt("power_data_30", -1);
        KeyValueStore.getInstance().putInt("power_data_60", -1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AlarmReceiver receiver = new AlarmReceiver();
        feed(app, 80);
        receiver.onReceive(app, new Intent("power_error"));
        feed(app, 75);
        receiver.onReceive(app, new Intent("power_error"));
        // 5 points in one interval is under rule 1 (10)
        assertNull(shadowOf(nm).getNotification(104));
        feed(app, 55);
        receiver.onReceive(app, new Intent("power_error"));
        // 25 points over two intervals is over rule 2 (20): the notice gives the share and rule 2's 60 minutes
        assertNotNull(shadowOf(nm).getNotification(104));
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        shadowOf(nm).getNotification(104).contentView.apply(app, new android.widget.FrameLayout(app))
                .findViewsWithText(found, "25% battery used in 60 min", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(KeepLiveServiceTest.armed(app, "power_error"));
    }
}
