/*
 * Registers launcher activities with the shadow package manager, resets the stored sync time and
 * flag in SPHelper, builds LoadLocalAppService by hand and calls syncLocalApps twice: the first
 * call stores the one installed app, the second, right after another install, stores nothing
 * because it falls within ten minutes.
 */
package com.cylerix.android.keepsafe.lock.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.pelrivik.android.base.BaseApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app-lock list is filled from the installed launcher apps; a second sync within ten
 * minutes does not run again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadLocalAppServiceTest {

    /**
     * Adds a ResolveInfo answered for an ACTION_MAIN intent with CATEGORY_LAUNCHER, which is how
     * the service finds launcher apps; the package name is set on both the activity and its
     * application info.
     */
    private static void install(Application app, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
    }

    @Test
    public void installedAppsAreStoredOncePerTenMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        DaoManager.getInstance().init(app);
        // the lock screens sync too: no sync in the last ten minutes, none stored yet
        com.pelrivik.android.base.utils.SPHelper.getInstance().init(app);
        // A last sync time of 0 lies far more than ten minutes back, so the first sync is not
        // skipped.
        com.pelrivik.android.base.utils.SPHelper.getInstance().putLong("lock_init_db_timestamp", 0L);
        com.pelrivik.android.base.utils.SPHelper.getInstance().putBoolean("lock_is_init_db", false);
        install(app, "org.example.notes");

        LoadLocalAppService service = new LoadLocalAppService();
        // The service is created directly, not through startService, and syncLocalApps is then
        // called on it by hand.
        service.onCreate();
        service.syncLocalApps();
        assertNotNull(new LocalAppDaoHelper(app).getAppByPackage("org.example.notes"));

        // Installed only after the first sync, so only a second sync that actually runs could
        // store it.
        install(app, "org.example.maps");
        service.syncLocalApps();
        // Still absent: the second sync comes within ten minutes of the first and does not read
        // the installed apps again.
        assertNull(new LocalAppDaoHelper(app).getAppByPackage("org.example.maps"));
    }
}
