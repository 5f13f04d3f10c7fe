package com.cylerix.android.keepsafe.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.pelrivik.android.base.utils.SPHelper;

import app.storage.KeyValueStore;

/** A smart reminder appears from the device state and its buttons do what they say. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteViewManagerReminderTest {

    /** The phone's RAM: total and free bytes; the reminder check reads the last reading. */
    private static void ram(Application app, long total, long free) {
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = free;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        com.cylerix.android.keepsafe.util.CleanUtils.getInstance().getRamPercent(true);
        // no reminder shown or swiped away lately
        SPHelper.getInstance().putLong("last_auto_check_time", 0L);
        SPHelper.getInstance().putLong("last_auto_check_notification_show_time_no_type", 0L);
        SPHelper.getInstance().putLong("last_auto_check_notification_dismissed_time_type_ram", 0L);
    }

    @Test
    public void ramReminderShowsAndItsButtonsAreHandled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ram(app, 4L << 30, 1L << 28); // 94% used
        // the screen-on receiver (registered by KeepLiveService) runs the throttled reminder check
        new com.cylerix.android.keepsafe.receiver.ScreenOnReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(shadowOf(nm).getNotification(102));
        // the show time goes to SPHelper (the dismissal below to KeyValueStore)
        assertTrue(SPHelper.getInstance().getLong("last_auto_check_notification_show_time_no_type", 0L) > 0);

        RemoteViewManager.OnNotificationActionReceiver receiver = new RemoteViewManager.OnNotificationActionReceiver();
        // swiping the reminder away suppresses its type
        receiver.onReceive(app, new Intent(RemoteViewManager.OnNotificationActionReceiver.Companion.getDismissAction()).putExtra("type", "type_ram"));
        assertTrue(KeyValueStore.getInstance().getLong("last_auto_check_notification_dismissed_time_type_ram", 0L) > 0);
        // "don't remind" on the Wi-Fi guide stores the choice and removes notification 107
        receiver.onReceive(app, new Intent(RemoteViewManager.OnNotificationActionReceiver.Companion.getOnlyDismissAction())
                .putExtra("id", 107).putExtra("type", "type_no"));
        assertFalse(KeyValueStore.getInstance().getBoolean("wifi_safe_remain", true));
        assertNull(shadowOf(nm).getNotification(107));
    }

    @Test
    public void noRamReminderBelowTheMemoryThreshold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(app);
        ram(app, 4L << 30, 3L << 29); // 63% used, below the 80% threshold
        new com.cylerix.android.keepsafe.receiver.ScreenOnReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(102);
        java.util.ArrayList<android.view.View> ramTitle = new java.util.ArrayList<>();
        if (shown != null) {
            shown.contentView.apply(app, null).findViewsWithText(ramTitle,
                    app.getString(com.cylerix.android.keepsecure.R.string.NewPush_PhoneboostPush1), android.view.View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue(ramTitle.isEmpty());
    }
}
