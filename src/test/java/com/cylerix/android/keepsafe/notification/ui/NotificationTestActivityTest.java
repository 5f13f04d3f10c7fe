/*
 * Builds the screen with Robolectric and presses its buttons through performClick, then reads the
 * results from Robolectric shadows instead of the system. Started services come from the
 * activity's shadow queue in the order the clicks produced them, and posted notifications come
 * from the NotificationManager shadow. The context holder is initialised first, before setup()
 * runs the activity's lifecycle.
 */
package com.cylerix.android.keepsafe.notification.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.notification.service.UnInstallService;
import com.cylerix.android.keepsecure.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The debug screen is opened by an
 * explicit intent; install/uninstall buttons start the package services with the sample package,
 * and the notification buttons post nothing without the notification-access permission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationTestActivityTest {

    @Test
    public void buttonsStartTheServicesWithTheSamplePackage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().init(app);
        // setup() takes the activity through create, start and resume, so its layout is inflated
        // and findViewById can find the buttons.
        NotificationTestActivity activity = Robolectric.buildActivity(NotificationTestActivity.class,
                new Intent(app, NotificationTestActivity.class)).setup().get();

        activity.findViewById(R.id.tv_install).performClick();
        // getNextStartedService removes the oldest started-service intent, so each click must be
        // checked right after it and in the same order.
        Intent install = shadowOf(activity).getNextStartedService();
        assertEquals(InstallService.class.getName(), install.getComponent().getClassName());
        // The package travels as a Parcelable PackageInfo extra, so the cast fails if the screen
        // stores some other type under this key.
        assertEquals("com.example.securityapp", ((PackageInfo) install.getParcelableExtra("install_pkg_info")).packageName);
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(install.getBooleanExtra("is_replace", true));

        activity.findViewById(R.id.tv_uninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedService();
        assertEquals(UnInstallService.class.getName(), uninstall.getComponent().getClassName());
        // Unlike install, uninstall carries the package name as a plain string extra.
        assertEquals("com.example.securityapp", uninstall.getStringExtra("pkgName"));

        // No notification-access permission: the clean notification button is a no-op.
        activity.findViewById(R.id.tv_clean).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The list holds every notification posted during the test, so an empty list shows that no
        // button posted one.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
