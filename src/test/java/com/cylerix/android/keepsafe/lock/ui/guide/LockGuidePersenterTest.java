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
import org.robolectric.annotation.GraphicsMode;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.AppRunner;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;

/**
 * The lock guide lists the installed apps with the recommended ones ticked, and applying it
 * stores exactly those as locked, which is what the lock service later reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockGuidePersenterTest {
    private LockGuideView view; // the presenter holds its view weakly, as the screen holds itself

    @Test
    public void guideLocksTheRecommendedApps() {
        Application app = TestSetup.lockDb();
        SPHelper.getInstance().init(app);
        SPHelper.getInstance().putLong("lock_init_db_timestamp", System.currentTimeMillis()); // synced just now: the rows are the ones saved here
        new LocalAppDaoHelper(app).saveInstalledApps(Arrays.asList(TestSetup.launcher("com.whatsapp"), TestSetup.launcher("org.example.notes")));

        List<LocalApp> shown = new ArrayList<>();
        LockGuidePersenter presenter = new LockGuidePersenter(app, view = new LockGuideView() {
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

    /** Touches on the PIN pad: columns at 17/50/83% of its width, rows at 18/39/60/80% of its height (0 in the last row). */
    private static String pin(String digits) {
        StringBuilder steps = new StringBuilder();
        for (char c : digits.toCharArray()) {
            int key = c == '0' ? 10 : c - '1';
            steps.append("touch:number_unlock_view@").append(new int[]{17, 50, 83}[key % 3]).append("%,").append(new int[]{18, 39, 60, 80}[key / 3]).append("%;");
        }
        return steps.toString();
    }

    /**
     * Opened with three apps installed and an empty lock database, the guide lists them (LoadLocalAppService
     * fills it); with Chat ticked too, a PIN is set (a wrong confirmation is refused), the success animation plays,
     * the guide closes and the ticked apps are locked (the first PIN also locks every other listed app: lockAllApps).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void guideListsTheInstalledAppsAndSetsAPin() throws Exception {
        Application app = TestSetup.lockDb();
        SPHelper.getInstance().init(app);
        SPHelper.getInstance().putLong("lock_init_db_timestamp", 0L);
        SPHelper.getInstance().putBoolean("lock_is_init_db", false);
        TestSetup.kvStore();
        KeyValueStore.getInstance().putBoolean("is_first_setlock", true);
        KeyValueStore.getInstance().removeKey("sp_gesture_lock");
        TestSetup.install("org.example.notes", "Notes");
        TestSetup.install("org.example.chat", "Chat");
        TestSetup.install("com.whatsapp", "WhatsApp");

        AppRunner runner = new AppRunner();
        LockGuideActivity guide = (LockGuideActivity) runner.run(new Intent(app, LockGuideActivity.class), "wait:1000");
        List<String> listed = new ArrayList<>();
        for (LocalApp shown : guide.recommendAdapter.getData()) {
            listed.add(shown.getPackageName());
        }
        assertTrue(listed.containsAll(Arrays.asList("com.whatsapp", "org.example.chat", "org.example.notes")));

        // on the second step "Start over" shows under the pad and goes back to the first step
        runner.run(null, "tap:Chat;tap:btn_protect_num;wait:500;" + pin("123456") + "wait:500;tap:" + app.getString(com.cylerix.android.keepsafe.R.string.s14_lock_start_over));
        assertEquals(app.getString(com.cylerix.android.keepsafe.R.string.set_lock_pin_psw), ((android.widget.TextView) guide.findViewById(com.cylerix.android.keepsafe.R.id.setting_tip)).getText().toString());
        runner.run(null, pin("123456") + "wait:500;" + pin("123457") + "wait:1000;"
                + pin("123456") + "wait:3000");
        assertTrue(guide.isFinishing());
        PassWordModel saved = KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.getNumberPassWord());
        LocalAppDaoHelper reader = new LocalAppDaoHelper(app);
        assertTrue(reader.hasLockedPackage("org.example.chat"));
        assertTrue(reader.hasLockedPackage("com.whatsapp"));
    }

    /** The lock settings' "Change password" (the app lock list's title button opens the settings) takes a new PIN twice and keeps it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void lockSettingsChangeThePin() throws Exception {
        Application app = TestSetup.lockDb();
        TestSetup.kvStore();
        KeyValueStore.getInstance().putBoolean("is_first_setlock", false);
        new AppRunner().run(new Intent(app, com.cylerix.android.keepsafe.lock.ui.setting.LockSettingActivity.class),
                "wait:500;tap:" + app.getString(com.cylerix.android.keepsafe.R.string.change_password) + ";wait:500;" + pin("246810") + "wait:500;" + pin("246810") + "wait:1000");
        assertEquals(Arrays.asList(2, 4, 6, 8, 1, 0), KeyValueStore.getInstance().getObject("sp_gesture_lock", PassWordModel.class).getNumberPassWord());
    }
}
