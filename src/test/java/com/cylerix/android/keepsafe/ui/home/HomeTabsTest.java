package com.cylerix.android.keepsafe.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.cylerix.android.keepsafe.ui.TestActivity;
import com.cylerix.android.keepsecure.R;
import app.storage.KeyValueStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import com.cylerix.android.keepsafe.TestSetup;

/** The Home tab sends each launch mode and tile to its feature's entry screen; More opens its pages. */
@RunWith(RobolectricTestRunner.class)
// Own sandbox (native graphics): the screens log analytics events, which must not reach the
// event-upload tests that share the default sandbox's singletons.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class HomeTabsTest {
    private TestActivity host;

    @Before
    public void setUp() throws Exception {
        com.cylerix.android.keepsafe.AppRunner.enableClicks();
        TestSetup.forgetLastTap();
        Application app = TestSetup.kvStore();
        host = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    private void attach(androidx.fragment.app.Fragment f) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    private String next() {
        Intent i = shadowOf(host).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void launchModeOpensTheFeatureOnceTheTabIsShown() {
        MainFragment home = new MainFragment();
        home.setupWith(4, 24, null, -1, "skip_key");
        attach(home);
        ShadowActivity shadow = shadowOf(host);
        Intent clean = shadow.getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.clean.TrashListActivity", clean.getComponent().getClassName());
        assertEquals("skip_key", clean.getStringExtra("extra_string"));
        assertEquals(24, clean.getIntExtra("intent_param_from", 0));

        home.updateWith(8, 24, null, 2, null);
        Intent battery = shadow.getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.battery.BatteryScanAndListActivity", battery.getComponent().getClassName());
        assertEquals(2, battery.getIntExtra("extra_power_type", -1));

        // 16 (back from the boost result) and 20 (usage access granted) only return home.
        home.updateWith(16, 0, null, -1, null);
        home.updateWith(20, 0, null, -1, null);
        assertNull(next());
        home.updateWith(29, 0, null, -1, null);
        assertEquals("com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity", next());
    }

    @Test
    public void homeTileAndMoreRowOpenTheirScreens() throws Exception {
        MainFragment home = new MainFragment();
        attach(home);
        assertNull(next());
        // The junk tile shows the last scan's size, as the presenter works it out.
        shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.pelrivik.android.base.utils.SPHelper.getInstance().putLong("last_clean_trash_time", 0L);
        com.pelrivik.android.base.utils.SPHelper.getInstance().putLong("scan_result_size", 51200L);
        home.presenter.onCleanStateChanged(false);
        assertEquals("50.0KB", ((android.widget.TextView) home.getView().findViewById(R.id.tv_clean_rom_alert)).getText().toString());
        home.getView().findViewById(R.id.ram_accelerate).performClick();
        assertEquals(MainFragment.ACCELERATE, next());
        // The boost wallpaper tile opens the live wallpaper's picker, as the Features rocket does.
        java.lang.reflect.Field last = com.pelrivik.android.base.utils.CommonUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L); // the tap guards: the next tap is a new one
        com.cylerix.android.keepsafe.AppRunner.enableClicks();
        home.getView().findViewById(R.id.layout_boost_wallpaper).performClick();
        assertEquals(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(host).getNextStartedActivity().getAction());

        MoreFragment more = new MoreFragment();
        attach(more);
        more.getView().findViewById(R.id.layout_more_setting).performClick();
        assertEquals("com.cylerix.android.keepsafe.ui.setting.Setting120Activity", next());
        // The update badge follows show_update_tip.
        KeyValueStore.getInstance().putBoolean("show_update_tip", true);
        more.refreshBadge();
        assertTrue(more.getView().findViewById(R.id.iv_more_update_dot).isShown());
    }
}
