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

import app.base.AppContextHolder;
import app.storage.KeyValueStore;

/** A smart reminder appears from the device state and its buttons do what they say. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteViewManagerReminderTest {

    @Test
    public void ramReminderShowsAndItsButtonsAreHandled() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // the screen-on receiver (registered by KeepLiveService) runs the throttled reminder check
        SPHelper.getInstance().putLong("last_auto_check_time", 0L);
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
}
