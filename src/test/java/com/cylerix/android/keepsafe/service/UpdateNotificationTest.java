package com.cylerix.android.keepsafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import app.base.AppContextHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The background check's notification 1000001; its tap reopens the home screen with the upgrade check. */
@RunWith(RobolectricTestRunner.class)
// Own sandbox (native graphics): the screens log analytics events, which must not reach the
// event-upload tests that share the default sandbox's singletons.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class UpdateNotificationTest {
    @Test
    public void notificationTapOpensHomeWithUpgradeCheck() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        UpdateNotificationHelper.showUpdateNotification(1, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1000001));

        new UpdateNotificationClickReceiver().onReceive(app, new Intent().putExtra("extra_update_type", 1));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_check_upgrade", false));
    }
}
