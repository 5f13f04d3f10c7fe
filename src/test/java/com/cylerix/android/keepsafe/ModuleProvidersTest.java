package com.cylerix.android.keepsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import app.battery.core.module.monitor.BatteryMonitor;
import app.battery.core.module.monitor.data.manager.BatteryDataManager;

import com.android.skyunion.component.ComponentFactory;
import com.android.skyunion.component.service.EmptySafeBoxProvider;
import com.cylerix.android.battery.ui.BatteryMainActivity;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.safebox.ui.savebox.SafeBoxActivity;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SafeApplication starts the module apps from its module list; their providers then
 * answer through ComponentFactory, and the empty providers stand in for a module that is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleProvidersTest {

    @Test
    public void moduleAppsRegisterProvidersThatOpenTheirScreens() {
        SafeApplication app = (SafeApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // a screen the manifest does not declare is refused, as on a phone
        // The battery module knows the design capacity and has its history database
        assertTrue(BatteryMonitor.INSTANCE.getCapacity() > 0);
        assertNotNull(BatteryDataManager.getInstance().getDaoSession());
        ComponentFactory.getInstance().getBatteryProvider().startBatteryActivity(app);
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), battery.getComponent().getClassName());
        assertTrue((battery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The safe box opens in a new task from a non-activity context
        ComponentFactory.getInstance().getSafeBoxProvider().startSafeBoxActivity(app);
        Intent safebox = shadowOf(app).getNextStartedActivity();
        assertEquals(SafeBoxActivity.class.getName(), safebox.getComponent().getClassName());
        assertTrue((safebox.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The clean provider's notification intent goes to the splash in mode 36
        PendingIntent pending = ComponentFactory.getInstance().getCleanProvider().createCleanPendingIntent("skip");
        Intent clean = shadowOf(pending).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals(36, clean.getIntExtra("intent_param_mode", -1));
        assertEquals("skip", clean.getStringExtra("extra_string"));
    }

    @Test
    public void missingModulesAnswerWithEmptyProviders() throws Exception {
        SafeApplication app = (SafeApplication) RuntimeEnvironment.getApplication();
        Constructor<ComponentFactory> fresh = ComponentFactory.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        ComponentFactory none = fresh.newInstance();
        assertTrue(none.getSafeBoxProvider() instanceof EmptySafeBoxProvider);
        none.getSafeBoxProvider().startSafeBoxActivity(app);
        none.getBatteryProvider().startBatteryActivity(app);
        none.getBrowserProvider().openBrowser(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(none.getCleanProvider().createCleanPendingIntent("skip"));
        assertEquals(0, none.getCleanProvider().getCleanableSize());
    }
}
