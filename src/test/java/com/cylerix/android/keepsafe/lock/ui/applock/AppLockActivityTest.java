/*
 * Checks that tapping an app row on the app-lock list toggles whether that package is stored as
 * locked. The lock database gets one launcher app, and usage access is allowed first. Taps go
 * straight to the adapter's item click listener, and each result is read back through a fresh
 * LocalAppDaoHelper.
 */
package com.cylerix.android.keepsafe.lock.ui.applock;

import com.cylerix.android.keepsafe.TestSetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import androidx.recyclerview.widget.RecyclerView;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.pelrivik.android.base.BaseApp;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * On the app-lock list, tapping an installed app stores it as locked, and tapping it again
 * unlocks it (usage access granted, so the lock is available).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockActivityTest {

    @Test
    public void tappingAnAppLocksAndUnlocksIt() {
        Application app = TestSetup.lockDb();
        // Usage-stats access is allowed for this app's uid and package, so the screen treats the
        // lock as available.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        new LocalAppDaoHelper(app).saveInstalledApps(Arrays.asList(TestSetup.launcher("org.example.notes")));

        // setup() runs create, start and resume before the list data is loaded by hand.
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity activity = controller.get();
        activity.loadFirstData();
        // An unlocked, unrecommended user app falls under the "Other apps" section, which comes
        // first in the data.
        assertEquals("Other apps", activity.adapter.getData().get(0).header); // a user app, neither locked nor recommended
        // row 0 is the header view, row 1 the section title, row 2 the app
        int appPosition = 1;
        // The click listener is called with a null view, so the handler must work from the adapter
        // and position alone.
        activity.adapter.getOnItemClickListener().onItemClick(activity.adapter, null, appPosition);
        // A new helper reads what was stored, not what the activity holds in memory.
        assertTrue(new LocalAppDaoHelper(app).hasLockedPackage("org.example.notes"));

        // The same position again clears the lock, so one tap toggles the stored flag.
        activity.adapter.getOnItemClickListener().onItemClick(activity.adapter, null, appPosition);
        assertFalse(new LocalAppDaoHelper(app).hasLockedPackage("org.example.notes"));
    }
}
