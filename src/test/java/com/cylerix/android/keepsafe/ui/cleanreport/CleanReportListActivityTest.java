/*
 * Opens the usage-report list with a two-entry report and an app cache size in the start intent.
 * It checks that only the named entry is listed and that Clean starts the junk list. setUp
 * installs only the maps package in the shadow package manager before each test.
 */
package com.cylerix.android.keepsafe.ui.cleanreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.ui.clean.TrashListActivity;
import com.cylerix.android.keepsafe.widget.UseReportData;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Usage report: the report handed over by the desktop pop-up is listed (entries without a name
 * are left out) and Clean opens junk clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanReportListActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
        // Only com.example.maps is installed; the nameless entry's package is not.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = "com.example.maps";
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    /**
     * Builds one report entry whose value is the size in bytes.
     */
    private static UseReportData entry(String pkg, String name, long bytes) {
        UseReportData d = new UseReportData();
        d.setPackageName(pkg);
        d.setAppName(name);
        d.setValue(bytes);
        return d;
    }

    @Test
    public void reportIsListedAndCleanOpensJunkClean() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<UseReportData> report = new ArrayList<>();
        // 3 × 1024 × 1024 = 3,145,728 bytes, or 3 MB; the int product fits before it widens to
        // long.
        report.add(entry("com.example.maps", "Maps", 3 * 1024 * 1024));
        // This entry has an empty app name and must be left out, which is why two entries give one
        // row.
        report.add(entry("com.example.noname", "", 1024));
        Intent start = new Intent(app, CleanReportListActivity.class)
                .putExtra("intent_param_report_data", report)
                .putExtra("intent_param_app_cache_size", 2048L);

        CleanReportListActivity activity = Robolectric.buildActivity(CleanReportListActivity.class, start).setup().get();
        // Idling the main looper runs the posted work, so the adapter has its rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvCleanReport);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnClean).getVisibility());

        activity.findViewById(R.id.btnClean).performClick();
        // The next started activity is read from the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TrashListActivity.class.getName(), next.getComponent().getClassName());
    }
}
