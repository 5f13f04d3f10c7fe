/*
 * Follows one fresh install from the package-added broadcast to the uninstall prompt.
 * InstallService is started from the intent wrapped in the router's service start, and it opens
 * AppInstallScanDialog. Scan posts a sticky AppInstallScanCommand and opens the splash;
 * MainActivity takes that command and starts SecurityInstallAppScanActivity, whose verdict must
 * name a trojan and offer uninstall. The steps share the static RxBus and Choreographer settings:
 * frames are paused only around the dialog and then run 16 ms apart, and each setting and the
 * sticky event is restored in finally blocks.
 */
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
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.ui.security.SecurityInstallAppScanActivity;
import com.cylerix.android.keepsecure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.KeyValueStore;

/** Installing an app opens the install-scan dialog; "Scan" opens the app, whose home screen opens the scan screen for it. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallScanDialogTest {

    @Test
    public void installBroadcastOpensTheDialogAndScanOpensTheScanScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both remind flags are cleared so the install pop-up is allowed to show.
        KeyValueStore.getInstance().putBoolean("app_install_no_longer_remind", false);
        KeyValueStore.getInstance().putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", false); // the settings test's "don't remind"
        // an app that asks to send and read SMS: the engine rates it a trojan
        java.io.File apk = new java.io.File(java.nio.file.Files.createTempDirectory("app").toFile(), "org.example.fresh-1/base.apk");
        // The APK sits in a new temp directory, so repeated runs never share its path.
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.fresh";
        info.requestedPermissions = new String[]{android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The broadcast's data is package:<name>, which is how the receiver learns which app was
        // added.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();

        // SafeApplication starts InstallService through the keep-alive router
        Intent service = shadowOf(app).getNextStartedService().getParcelableExtra("extra_target_intent");
        // startCommand(0, 1) passes no flags and start id 1.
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
        // From here frames run (16 ms apart, the clock moved by idleFor): a paused Choreographer keeps the
        // first layout's sync barrier in the queue, which holds back the main-thread Rx deliveries.
        java.time.Duration frame = org.robolectric.shadows.ShadowChoreographer.getFrameDelay();
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        try {
            checkScanScreen();
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setFrameDelay(frame);
        }
    }

    private void checkDialogAndScan(Intent popup) {
        AppInstallScanDialog dialog = Robolectric.buildActivity(AppInstallScanDialog.class, popup).setup().get();
        // The name view must show the package name handed over by the service.
        assertEquals("org.example.fresh", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        dialog.findViewById(R.id.tv_clean).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        // Scan also finishes the dialog after starting the splash.
        assertTrue(dialog.isFinishing());

        // the splash leads to the home screen, which takes this request to the scan screen
        io.reactivex.observers.TestObserver<com.cylerix.android.keepsafe.command.AppInstallScanCommand> request =
                com.pelrivik.android.base.RxBus.getDefault().observeSticky(com.cylerix.android.keepsafe.command.AppInstallScanCommand.class).test();
        request.assertValueCount(1);
        assertEquals("org.example.fresh", request.values().get(0).getPackageName());
        request.dispose();
    }

    private void checkScanScreen() throws Exception {
        Intent scan;
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
        try {
            MainActivity main = home.setup().get();
            // Moves the clock 50 ms so the home screen's posted work and frames run before its
            // started activities are read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            scan = shadowOf(main).getNextStartedActivity();
            // The home screen may start other activities first. The loop drains the queue until it
            // finds the scan screen; if none comes, scan ends as null and the extra lookup below
            // throws.
            while (scan != null && !SecurityInstallAppScanActivity.class.getName().equals(scan.getComponent().getClassName())) {
                scan = shadowOf(main).getNextStartedActivity();
            }
        } finally {
            // static bus: later tests' home screens must not get this request
            com.pelrivik.android.base.RxBus.getDefault().removeSticky(com.cylerix.android.keepsafe.command.AppInstallScanCommand.class);
        }
        assertEquals("org.example.fresh", scan.getStringExtra("extra_pkg_name"));
        org.robolectric.android.controller.ActivityController<SecurityInstallAppScanActivity> page =
                Robolectric.buildActivity(SecurityInstallAppScanActivity.class, scan);
        try {
            checkVerdict(page.setup().get());
        } finally {
            // statics (activity stack, "home is open") must not reach later tests
            page.pause().stop().destroy();
            home.pause().stop().destroy();
            // The static flag is cleared so later tests do not see a home screen marked active.
            app.config.AppCache2.isMainActive = false;
        }
    }

    private void checkVerdict(SecurityInstallAppScanActivity screen) throws Exception {
        TextView verdict = screen.findViewById(R.id.tv_bom);
        // Polls up to 200 rounds, each a 20 ms real sleep plus 20 ms of looper time (about 4 s of
        // each), until the screen reports a risk.
        for (int i = 0; i < 200 && !screen.getRiskFound(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        // Only the text after the colon is checked, so the verdict's prefix may be anything.
        assertTrue(verdict.getText().toString().endsWith(":Android.Trojan.SmsSender"));
        assertEquals(screen.getString(R.string.AD_uninstall), ((TextView) screen.findViewById(R.id.tv_repair)).getText().toString());
        screen.findViewById(R.id.tv_repair).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        // Repair must start the system uninstall for exactly this package.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.fresh", uninstall.getDataString());
    }
}
