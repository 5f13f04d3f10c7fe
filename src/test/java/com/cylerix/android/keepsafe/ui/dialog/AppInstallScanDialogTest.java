package com.cylerix.android.keepsafe.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cylerix.android.keepsafe.notification.service.InstallService;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.KeyValueStore;

/** J30: installing an app opens the install-scan dialog; "Scan" opens the app with a scan request for it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallScanDialogTest {

    @Test
    public void installBroadcastOpensTheDialogAndScanOpensTheScanScreen() {
        Application app = RuntimeEnvironment.getApplication();
        KeyValueStore.getInstance().putBoolean("app_install_no_longer_remind", false);
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.fresh";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();

        // SafeApplication starts InstallService through the keep-alive router
        Intent service = shadowOf(app).getNextStartedService().getParcelableExtra("extra_target_intent");
        Robolectric.buildService(InstallService.class, service).create().startCommand(0, 1);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInstallScanDialog.class.getName(), popup.getComponent().getClassName());

        // the dialog runs an endless animation: frames stay paused so the looper can idle
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            checkDialogAndScan(popup);
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
    }

    private void checkDialogAndScan(Intent popup) {
        AppInstallScanDialog dialog = Robolectric.buildActivity(AppInstallScanDialog.class, popup).setup().get();
        assertEquals("org.example.fresh", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_clean).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // the splash leads to the home screen, which takes this request to the scan screen
        io.reactivex.observers.TestObserver<com.cylerix.android.keepsafe.command.AppInstallScanCommand> request =
                com.pelrivik.android.base.RxBus.getDefault().observeSticky(com.cylerix.android.keepsafe.command.AppInstallScanCommand.class).test();
        request.assertValueCount(1);
        assertEquals("org.example.fresh", request.values().get(0).getPackageName());
        request.dispose();
        // static bus: later tests' home screens must not get this request
        com.pelrivik.android.base.RxBus.getDefault().removeSticky(com.cylerix.android.keepsafe.command.AppInstallScanCommand.class);
    }
}
