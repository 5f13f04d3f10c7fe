/*
 * Starts the install and uninstall services by hand and checks which activity, if any, each one
 * starts. A replaced package and an intent with no package name start nothing. A new install
 * starts the scan dialog with the package name, and a removal starts the uninstall notice, whose
 * button leads to the trash list.
 */
package com.cylerix.android.keepsafe.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.notification.service.UnInstallService;
import com.cylerix.android.keepsafe.notification.ui.AppUninstallActivity;
import com.cylerix.android.keepsafe.ui.dialog.AppInstallScanDialog;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;

/** The package listener's targets: a new install offers the scan, a removal offers the clean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageNoticeTest {

    @Test
    public void newInstallShowsTheScanOfferAndAReplaceShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The install path reads the shared app context, so it is set before the service runs.
        AppContextHolder.getInstance().init(app);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // The PackageInfo travels as a parcelable extra next to the is_replace flag.
        Intent start = new Intent(app, InstallService.class).putExtra("install_pkg_info", info).putExtra("is_replace", true);
        // startCommand(0, 1) passes flags 0 and start id 1; a replace starts no activity.
        Robolectric.buildService(InstallService.class, start).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same intent is changed in place and passed to a new service instance.
        start.putExtra("is_replace", false);
        Robolectric.buildService(InstallService.class, start).create().startCommand(0, 2);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInstallScanDialog.class.getName(), notice.getComponent().getClassName());
        // The dialog gets the package name from the PackageInfo, not the whole object.
        assertEquals("com.example.other", notice.getStringExtra("extra_pkg_name"));
    }

    @Test
    public void removalShowsTheCleanOfferAndAMissingNameShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // An intent without pkgName starts nothing.
        Robolectric.buildService(UnInstallService.class, new Intent()).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent start = new Intent(app, UnInstallService.class).putExtra("pkgName", "com.example.gone");
        Robolectric.buildService(UnInstallService.class, start).create().startCommand(0, 2);
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUninstallActivity.class.getName(), notice.getComponent().getClassName());
        // The activity is built from the exact intent the service started.
        AppUninstallActivity activity = Robolectric.buildActivity(AppUninstallActivity.class, notice).setup().get();
        activity.findViewById(R.id.notice_button).performClick();
        // The clean screen's class name is compared as a string.
        assertEquals("com.cylerix.android.keepsafe.ui.clean.TrashListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
