/*
 * Starts the messaging service with a messaging-event intent whose extras hold the message fields,
 * then checks the notification posted under id 1000000. The tap is not sent through the system.
 * Instead, the intent saved in the notification's content PendingIntent is passed by hand to the
 * click receiver, and the activity the receiver starts is read from the application shadow.
 */
package com.cylerix.android.keepsafe.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;

/** A delivered push shows notification 1000000, whose tap opens the splash with the redirect extras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessagingServiceTest {

    @Test
    public void pushShowsNotificationThatOpensTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("msg_type", "1").putExtra("title", "Hello").putExtra("content", "World")
                .putExtra("redirect_type", "2").putExtra("redirect_page", "clean").putExtra("redirect_url", "");
        // onStartCommand receives the push intent with flags 0 and start id 1, which is how a
        // system start would deliver it.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000000);
        assertNotNull(notification);
        // getSavedIntent returns the intent the PendingIntent wraps without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new PushNotificationClickReceiver().onReceive(app, tap);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The default is false, so this passes only if the receiver set the extra.
        assertTrue(splash.getBooleanExtra("is_from_fcm", false));
        assertEquals("clean", splash.getStringExtra("extra_redirect_page"));
    }
}
