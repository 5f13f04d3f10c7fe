/*
 * Robolectric tests that drive the security scan screens through AppRunner against fake installed
 * packages and then read the result views. Packages go into the shadow package manager through
 * SecurityFullScanViewTest.install, with their APK files under the rule's temporary folder. Each
 * test starts a scan, passes the activity on top through closeAd in case an interstitial covers
 * it, and asserts on the scan's TextViews. Two tests remove a package while the app runs: first
 * delete it from the shadow package manager, then broadcast ACTION_PACKAGE_REMOVED, so the app's
 * handler finds the package already gone. titles joins the row titles of the risk list so that its
 * contents and order can be compared as one string.
 */
package com.cylerix.android.keepsafe.ui.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cylerix.android.keepsafe.AppRunner;
import com.cylerix.android.keepsafe.ui.home.MainFragment;
import com.cylerix.android.keepsecure.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Home security tile's scan (launch mode 3) goes over the installed apps and lists the risky one with its actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SecurityActivityTest {
    /**
     * A fresh directory for each test, deleted afterwards; install writes real base.apk files
     * under it so each package's sourceDir points to an existing file.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheRiskyAppWithIgnoreAndUninstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The notes app asks only for INTERNET and should not be flagged, so the expected count of
        // "1" shows that only one of the two installed apps is reported.
        SecurityFullScanViewTest.install(tmp.getRoot(), "org.example.notes", Manifest.permission.INTERNET);
        // an Android 11 install directory, a dash in its random letters
        SecurityFullScanViewTest.install(new File(tmp.getRoot(), "~~Qz-8w=="), "org.example.smsbill", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        AppRunner runner = new AppRunner();
        // run returns the activity on top once its script has run; closeAd swaps an interstitial
        // for the scan activity underneath it.
        Activity scan = closeAd(runner, runner.run(new Intent().setClassName(app, MainFragment.modeTarget(3)), "wait:7000"));
        assertEquals("1", ((TextView) scan.findViewById(R.id.tv_virus_count)).getText().toString());
        assertEquals("org.example.smsbill", ((TextView) scan.findViewById(R.id.tv_app_name)).getText().toString());
        // The screen puts a "Risk: " prefix before the same virus name that
        // SecurityFullScanViewTest expects for an app holding SEND_SMS and RECEIVE_SMS.
        assertEquals("Risk: Android.Trojan.SmsSender", ((TextView) scan.findViewById(R.id.tv_virus_name)).getText().toString());
        assertEquals(app.getString(R.string.safety_txt_ignore), ((TextView) scan.findViewById(R.id.tv_ignore)).getText().toString());
        assertEquals(app.getString(R.string.AD_uninstall), ((TextView) scan.findViewById(R.id.tv_uninstall)).getText().toString());
    }

    /** Another app uninstalled while the scan runs does not end the scan as clean: the risky app is still listed. */
    @Test
    public void appRemovedDuringTheScanLeavesTheScanGoing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityFullScanViewTest.install(tmp.getRoot(), "org.example.notes", Manifest.permission.INTERNET);
        SecurityFullScanViewTest.install(tmp.getRoot(), "org.example.smsbill", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        AppRunner runner = new AppRunner();
        // The short first run leaves the scan still going when the package is removed on the
        // following lines.
        runner.run(new Intent().setClassName(app, MainFragment.modeTarget(3)), "wait:1000");
        // The package is deleted before the broadcast so that, when the app handles the broadcast,
        // the package manager no longer lists it.
        shadowOf(app.getPackageManager()).deletePackage("org.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.notes")));
        // the removal notice opens over the scan; the user closes it
        Activity scan = closeAd(runner, runner.run(null, "wait:300;tap:notice_close;wait:6000"));
        // If the removal ended the scan with an empty, clean result, the name field would not hold
        // the risky app.
        assertEquals("org.example.smsbill", ((TextView) scan.findViewById(R.id.tv_app_name)).getText().toString());
    }

    /** An interstitial loaded in time opens over the scan; the user closes it and the scan goes on. */
    private static Activity closeAd(AppRunner runner, Activity top) throws Exception {
        // The class is matched by its simple name string; when it is "InterstitialActivity", the
        // script taps its Close control and waits, and the activity shown after that is returned,
        // otherwise top comes back unchanged.
        return top.getClass().getSimpleName().equals("InterstitialActivity") ? runner.run(null, "tap:Close;wait:8000") : top;
    }

    /**
     * Only the children the RecyclerView has laid out are read, not every adapter item; rows
     * without tv_title are skipped, and each title gets a trailing space, so two rows give
     * "org.example.smsbill org.example.smspay ".
     */
    private static String titles(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) out.append(title.getText()).append(' ');
        }
        return out.toString();
    }

    /** An app uninstalled from the full scan's risk list leaves the list and the count (the package-removed broadcast hands it on). */
    @Test
    public void uninstalledRiskyAppDropsFromTheFullScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityFullScanViewTest.install(tmp.getRoot(), "org.example.smsbill", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        SecurityFullScanViewTest.install(tmp.getRoot(), "org.example.smspay", Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        AppRunner runner = new AppRunner();
        // The full scan activity is started directly here, not through the Home tile's mode
        // target.
        Activity scan = closeAd(runner, runner.run(new Intent(app, SecurityFullScanActivity.class), "wait:8000"));
        RecyclerView list = scan.findViewById(R.id.rv_file);
        assertEquals("org.example.smsbill org.example.smspay ", titles(list));
        assertEquals("2", ((TextView) scan.findViewById(R.id.tv_malware_count)).getText().toString());
        String pkg = "org.example.smsbill";
        // Finds the row whose title equals the package and clicks its tv_repair button, which is
        // the uninstall action in this list; the lines after it then act as the system would.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && pkg.contentEquals(title.getText())) list.getChildAt(i).findViewById(R.id.tv_repair).performClick();
        }
        // The click gets time to run before the package is removed.
        runner.run(null, "wait:300");
        // the system uninstalls it and tells the app
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        // The wait lets the broadcast's handler update the list and the count, which drop from two
        // to "org.example.smspay " and "1".
        runner.run(null, "wait:500");
        assertEquals("org.example.smspay ", titles(list));
        assertEquals("1", ((TextView) scan.findViewById(R.id.tv_malware_count)).getText().toString());
    }
}
