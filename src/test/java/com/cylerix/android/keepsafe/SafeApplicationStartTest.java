package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.notification.service.InstallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.battery.core.module.router.BatteryRouterModule;
import app.config.AppCache2;
import app.storage.KeyValueStore;

/** The real Application named in the manifest starts with all its work. */
@RunWith(RobolectricTestRunner.class)
public class SafeApplicationStartTest {

    @Test
    public void coldStartDoesTheStartUpWork() throws Exception {
        SafeApplication app = (SafeApplication) RuntimeEnvironment.getApplication();
        // first-install bookkeeping; the store is static and outlives the Application of an earlier
        // test in this JVM, so it is pointed at this test's fresh one first (as in a new process)
        KeyValueStore.instance = null;
        KeyValueStore.getInstance().setContext(app);
        app.initInstallInfo();
        assertTrue(SafeApplication.isFirstInstall);
        assertEquals(10005502L, KeyValueStore.getInstance().getLongPrefs("FIRST_INSTALL_VERSION", 0L));
        assertFalse(KeyValueStore.getInstance().getBooleanPrefs("is_first_install", true));
        // data dirs
        for (String dir : new String[]{AppCache2.cacheDir, AppCache2.dataDir, AppCache2.logDir, AppCache2.tempDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // module apps started from AppConfig's list (BrowserApp is missing and skipped)
        assertTrue(ComponentFactory.getInstance().getBatteryProvider() instanceof BatteryRouterModule);
        // TIME_TICK receiver registered at run time
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
        // 3 s later the keep-alive service is bound
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void upgradeIsNotedOnceAndFirstInstallIsNotRepeated() {
        SafeApplication app = (SafeApplication) RuntimeEnvironment.getApplication();
        long installTime = KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0L);
        KeyValueStore.getInstance().putLongApply("LAST_INSTALL_VERSION", 10005400);
        app.initInstallInfo();
        assertEquals(10005502L, KeyValueStore.getInstance().getLongPrefs("LAST_INSTALL_VERSION", 0L));
        assertEquals(installTime, KeyValueStore.getInstance().getLongPrefs("first_install_time_key", 0L));
    }

    @Test
    public void installOfAnotherAppStartsTheInstallNoticeOnlyWhileAllowed() {
        SafeApplication app = (SafeApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(newPackage("com.example.other"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        // on O+ the start goes through KeepLiveService ("router") while it isn't running
        Intent started = shadowOf(app).getNextStartedService().getParcelableExtra("extra_target_intent");
        assertEquals(InstallService.class.getName(), started.getComponent().getClassName());

        KeyValueStore.getInstance().putBoolean("app_install_no_longer_remind", true);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    private static android.content.pm.PackageInfo newPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
