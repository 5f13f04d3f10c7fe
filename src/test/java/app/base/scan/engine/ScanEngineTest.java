/*
 * Exercises the scan engine under Robolectric. setUp builds one enabled engine per test over the
 * application's cache directory, and install registers packages with the shadow package manager.
 * The tests then pass APK paths, downloaded files and bare PackageInfo objects to scanApk,
 * scanFile and Companion.classify, and compare the integer results with the engine's constants.
 * getVirusName turns a positive code into a label. The last test checks stored clean scans, keyed
 * by package and a version string, through the DAO helper.
 */
package app.base.scan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.robolectric.RuntimeEnvironment;
import app.base.AppContextHolder;
import com.cylerix.android.keepsafe.data.local.helper.SecurityScanDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppInfo;
import com.cylerix.android.keepsafe.data.model.SecurityScan;
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The virus engine over installed packages and downloaded files, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanEngineTest {
    /**
     * TemporaryFolder gives each test a fresh directory, so the APK files made by install and the
     * downloaded files never clash between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ScanEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static AppInstallReceiver calls below take no context argument, so the shared holder
        // gets the application before anything is scanned.
        AppContextHolder.getInstance().init(app);
        engine = new ScanEngine();
        // The engine works in the app's cache directory; the file test shows release() making
        // later scans return NOT_SCANNED.
        engine.initialize(app, app.getCacheDir());
        engine.setEnabled(true);
    }

    /**
     * Registers a package whose requested permissions feed classification; sourceDir points at a
     * new empty file named after the package, which the scan test reads back through
     * getApplicationInfo.
     */
    private PackageInfo install(String pkg, String... permissions) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = tmp.newFile(pkg + "-1.apk").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void installedAppsAreScannedAndTheRiskyOneIsListed() throws Exception {
        install("org.example.notes", Manifest.permission.INTERNET);
        // Of the three packages, only this SEND_SMS plus RECEIVE_SMS one is expected to be
        // reported, although the next one also asks for SEND_SMS with READ_SMS.
        install("org.example.smsbill", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        install("com.whatsapp", Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        List<String> risky = new ArrayList<>();
        for (AppInfo appInfo : AppInstallReceiver.getAllApps()) {
            // Each listed app is mapped back to its sourceDir through the package manager; a
            // positive code is a finding and is recorded as package:virus name.
            File apk = new File(app.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0).sourceDir);
            int code = engine.scanApk(apk);
            if (code > 0) risky.add(appInfo.getPackageName() + ":" + engine.getVirusName(code));
        }
        assertEquals(1, risky.size());
        assertEquals("org.example.smsbill:Android.Trojan.SmsSender", risky.get(0));
    }

    @Test
    public void downloadedFilesAreJudgedByContentAndName() throws Exception {
        File hidden = tmp.newFile("holiday.zip");
        // A .zip whose only entry is a one-byte classes.dex must be flagged by what it contains,
        // not by its name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(hidden))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.closeEntry();
        }
        assertEquals(ScanEngine.HIDDEN_APK, engine.scanFile(hidden));
        // Both files are empty, so the name alone decides: a trailing .exe after .pdf is
        // DISGUISED_EXECUTABLE, while plain .pdf is CLEAN.
        assertEquals(ScanEngine.DISGUISED_EXECUTABLE, engine.scanFile(tmp.newFile("invoice.pdf.exe")));
        assertEquals(ScanEngine.CLEAN, engine.scanFile(tmp.newFile("invoice.pdf")));
        // A path that was never created yields NOT_SCANNED instead of an exception.
        assertEquals(ScanEngine.NOT_SCANNED, engine.scanFile(new File(tmp.getRoot(), "gone.txt")));
        engine.release();
        // The same zip that was flagged before release is no longer scanned.
        assertEquals(ScanEngine.NOT_SCANNED, engine.scanFile(hidden));
    }

    @Test
    public void classificationRules() {
        assertEquals(ScanEngine.CLEAN, ScanEngine.Companion.classify(pkg("com.google.android.gm", Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS)));
        // This package requests no permissions at all, so its BLACKLISTED verdict comes from the
        // name alone.
        assertEquals(ScanEngine.BLACKLISTED, ScanEngine.Companion.classify(pkg("com.android.linx.test")));
        // SEND_SMS alone stays CLEAN; the installed-apps test needed RECEIVE_SMS too for the
        // SmsSender verdict.
        assertEquals(ScanEngine.CLEAN, ScanEngine.Companion.classify(pkg("org.example.sender", Manifest.permission.SEND_SMS)));
        assertEquals(ScanEngine.LOCKER, ScanEngine.Companion.classify(pkg("org.example.lock", Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.BIND_DEVICE_ADMIN)));
        // Six sensitive permissions give SPYWARE, while the camera case below, with three, stays
        // CLEAN.
        assertEquals(ScanEngine.SPYWARE, ScanEngine.Companion.classify(pkg("org.example.spy", Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_BOOT_COMPLETED)));
        assertEquals(ScanEngine.CLEAN, ScanEngine.Companion.classify(pkg("org.example.camera", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.RECEIVE_BOOT_COMPLETED)));
        assertEquals("Android.Ransom.Locker", engine.getVirusName(ScanEngine.LOCKER));
        // Code 0 is CLEAN and has no name; getVirusName must throw IllegalArgumentException, and
        // reaching the AssertionError means it did not.
        try {
            engine.getVirusName(0);
            throw new AssertionError("clean code has no name");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cleanScanIsRememberedUntilTheApkChanges() {
        SecurityScanDaoHelper helper = new SecurityScanDaoHelper(app);
        // A stored scan matches only its exact package and version string, so "200" finds nothing
        // after "100" was inserted.
        assertNull(helper.query("org.example.notes", "100"));
        helper.insertScanApp(new SecurityScan("org.example.notes", "org.example.notes", "100"));
        assertNotNull(helper.query("org.example.notes", "100"));
        assertNull(helper.query("org.example.notes", "200"));
        // getAppInfo gives null for a package that is not installed.
        assertTrue(AppInstallReceiver.getAppInfo("org.example.absent") == null);
    }

    /**
     * Only a name and permissions are set, with no applicationInfo, which is enough for the static
     * classifier.
     */
    private static PackageInfo pkg(String name, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        return info;
    }
}
