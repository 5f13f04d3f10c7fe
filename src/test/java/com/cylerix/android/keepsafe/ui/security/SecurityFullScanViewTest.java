/*
 * Tests SecurityFullScanView on its own inside a plain Robolectric Activity, with the framework
 * Application in place of the app's own. initApp sets up the base app and KeyValueStore before
 * each test, because the scan keeps its running file count in scan_file_count. install, which
 * SecurityActivityTest also uses, registers a PackageInfo whose sourceDir points at a three-byte
 * base.apk in a "<pkg>-1" directory under the given root. The first test runs a whole scan by
 * idling the main looper until onScanFinished fires, then checks the risks, the counters and the
 * elapsed-time label. The second stops one scan and releases another right after they start, then
 * checks that no thread is left running scanApps.
 */
package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cylerix.android.keepsafe.service.RiskFile;
import com.cylerix.android.keepsecure.R;

import app.storage.KeyValueStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The full scan goes over the installed apps and the files in storage, counts them and lists the threats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityFullScanViewTest {

    /**
     * These run before each test because the view reads and writes KeyValueStore while it scans.
     */
    @Before
    public void initApp() {
        com.pelrivik.android.base.BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        KeyValueStore.initMmkv(RuntimeEnvironment.getApplication());
        KeyValueStore.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * A package at root "apps" ends up at apps/<pkg>-1/base.apk; root may itself be a nested
     * directory, as the first test uses.
     */
    static void install(File root, String pkg, String... permissions) throws Exception {
        File dir = new File(root, pkg + "-1");
        dir.mkdirs();
        File apk = new File(dir, "base.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        // The shadow package manager now reports the package, with its requested permissions and
        // APK path, to the code under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void findsTheRiskyAppAndTheDisguisedFile() throws Exception {
        // Without this reset the value left by earlier scans would add to this one, and the exact
        // 4L checked at the end would not hold.
        KeyValueStore.getInstance().putLong("scan_file_count", 0L); // the count adds up over scans
        File apps = Files.createTempDirectory("app").toFile();
        // Android 11 puts each app under a random directory, whose letters can hold a dash
        install(new File(apps, "~~Qz-8w=="), "com.evil.sms", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        install(apps, "com.good.notes", Manifest.permission.INTERNET);
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Download").mkdirs();
        // A double-extension name ending in .exe in Download/ is the expected file threat, while
        // notes.txt at the storage root is scanned but not flagged.
        Files.write(new File(storage, "Download/invoice.pdf.exe").toPath(), new byte[]{4, 5});
        Files.write(new File(storage, "notes.txt").toPath(), new byte[]{6});

        // A bare Activity hosts the view, so nothing from the app's own screens takes part.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeZone zone = TimeZone.getDefault();
        // The view is built under a UTC+5:30 default zone: if it formatted the elapsed
        // milliseconds as a clock time in that zone, a 12-second scan would read "30:12" and fail
        // the "00:" check at the end.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        SecurityFullScanView view;
        try {
            view = new SecurityFullScanView(activity, null);
        } finally {
            TimeZone.setDefault(zone);
        }
        activity.setContentView(view);
        // Every onScanFinished call is recorded, so the test can tell a single finish from a
        // repeated one.
        List<List<RiskFile>> finished = new ArrayList<>();
        view.setScanCallback(new SecurityFullScanView.ScanCallback() {
            @Override
            public void setTopColor(int colorRes) {
            }

            @Override
            public void onScanFinished(List<RiskFile> riskFiles) {
                finished.add(riskFiles);
            }
        });
        view.startScan();
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so
        // that callbacks posted there run; it stops as soon as one finish has arrived.
        for (int i = 0; i < 500 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stopping and then idling again drains checks still queued after the finish, and the size
        // of 1 checked next shows that none of them reports a second finish.
        view.stopScan(); // a check posted after the finish (the two scans' checks can both arrive late)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.size());
        List<RiskFile> risks = finished.get(0);
        assertEquals(2, risks.size());
        // Going by these assertions, file type 1 is an app risk whose path is its package name,
        // and type 0 is a file risk identified by its file name.
        RiskFile app = risks.stream().filter(r -> r.getFileType() == 1).findFirst().orElse(null);
        assertNotNull(app);
        assertEquals("com.evil.sms", app.getPath());
        assertEquals("Android.Trojan.SmsSender", app.getVirus());
        RiskFile file = risks.stream().filter(r -> r.getFileType() == 0).findFirst().orElse(null);
        assertNotNull(file);
        assertEquals("invoice.pdf.exe", file.getName());
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_apps_scanned)).getText().toString());
        // A width above zero shows that the counter was laid out with room in the view, not
        // squeezed to nothing.
        assertTrue(view.findViewById(R.id.tv_apps_scanned).getWidth() > 0); // the counts have room under the header
        assertEquals("2", ((TextView) view.findViewById(R.id.tv_malware_count)).getText().toString());
        assertEquals(4L, KeyValueStore.getInstance().getLong("scan_file_count", 0L));
        String time = ((TextView) view.findViewById(R.id.tv_time_scanned)).getText().toString();
        assertTrue(time, time.matches("00:\\d\\d")); // the seconds it took, not the zone's half hour
    }

    /** A scan stopped, or whose page went away, while it goes over the apps leaves no thread waiting behind it. */
    @Test
    public void stoppedOrReleasedScanLeavesNoThreadBehind() throws Exception {
        // Each view starts its own scan over these two apps.
        File apps = Files.createTempDirectory("app").toFile();
        install(apps, "com.good.notes", Manifest.permission.INTERNET);
        install(apps, "com.good.maps", Manifest.permission.INTERNET);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityFullScanView stopped = new SecurityFullScanView(activity, null);
        SecurityFullScanView released = new SecurityFullScanView(activity, null);
        // stopScan and release come right after startScan, while the scan is still going over the
        // apps.
        stopped.startScan();
        stopped.stopScan();
        released.startScan();
        released.release();
        // About a second of idling gives any worker thread time to see the stop and leave.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every live thread's stack is checked; a frame from the view class or one of its nested
        // or anonymous classes whose text contains scanApps means a thread is still in the app
        // scan, and that frame becomes the failure message.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.toString(), frame.getClassName().startsWith(SecurityFullScanView.class.getName())
                        && frame.toString().contains("scanApps"));
            }
        }
    }
}
