package com.cylerix.android.keepsafe.lock.ui.guide;

import com.cylerix.android.keepsafe.TestSetup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import com.pelrivik.android.base.utils.SPHelper;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import com.cylerix.android.keepsafe.data.local.helper.DaoManager;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.pelrivik.android.base.BaseApp;
import com.trello.rxlifecycle2.LifecycleTransformer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J41: the lock guide lists the installed apps with the recommended ones ticked, and applying it
 * stores exactly those as locked, which is what the lock service later reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockGuidePersenterTest {

    @Test
    public void guideLocksTheRecommendedApps() {
        Application app = TestSetup.lockDb();
        new LocalAppDaoHelper(app).saveInstalledApps(Arrays.asList(TestSetup.launcher("com.whatsapp"), TestSetup.launcher("org.example.notes")));

        List<LocalApp> shown = new ArrayList<>();
        LockGuidePersenter presenter = new LockGuidePersenter(app, new LockGuideView() {
            @Override
            public void showApps(List<LocalApp> apps) {
                shown.addAll(apps);
            }

            @Override
            public <X> LifecycleTransformer<X> bindToLifecycle() {
                return null;
            }
        });
        presenter.loadApps();
        assertEquals(2, shown.size());
        assertEquals("com.whatsapp", shown.get(0).getPackageName());
        assertTrue(shown.get(0).getSelected());
        assertFalse(shown.get(1).getSelected());

        presenter.applyRecommended(shown);

        LocalAppDaoHelper reader = new LocalAppDaoHelper(app);
        assertTrue(reader.hasLockedPackage("com.whatsapp"));
        assertFalse(reader.hasLockedPackage("org.example.notes"));
    }

    /** J41: opened with two apps installed and an empty lock database, the guide lists both (LoadLocalAppService fills it). */
    @Test
    public void guideListsTheInstalledApps() {
        Application app = TestSetup.lockDb();
        SPHelper.getInstance().init(app);
        SPHelper.getInstance().putLong("lock_init_db_timestamp", 0L);
        SPHelper.getInstance().putBoolean("lock_is_init_db", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[]{"com.whatsapp", "org.example.notes"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, TestSetup.launcher(pkg));
        }

        LockGuideActivity guide = Robolectric.buildActivity(LockGuideActivity.class).setup().get();
        List<String> listed = new ArrayList<>();
        for (LocalApp shown : guide.recommendAdapter.getData()) {
            listed.add(shown.getPackageName());
        }
        assertTrue(listed.containsAll(Arrays.asList("com.whatsapp", "org.example.notes")));
    }
}
