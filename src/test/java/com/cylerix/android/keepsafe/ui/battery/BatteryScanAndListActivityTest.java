/*
 * Checks two battery-saver flows. The scan-and-list screen must store its first-visit flag as
 * false. A click on its accelerate button must then start BatteryOptimizingActivity with
 * ScanCache.batteryAppInfos filled. The low-power page must show its open button's label, and
 * after a click and an idle of the main looper it must start BatteryDetailADActivity.
 */
package com.cylerix.android.keepsafe.ui.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.scan.data.ScanCache;
import app.storage.KeyValueStore;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Battery saver: Optimize hands the ticked apps to BatteryOptimizingActivity through
 * ScanCache and records the first visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryScanAndListActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
    }

    @Test
    public void optimizeOpensTheOptimizingPageWithTheTickedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryScanAndListActivity activity = Robolectric.buildActivity(BatteryScanAndListActivity.class,
                new Intent(app, BatteryScanAndListActivity.class)).setup().get();
        // The condition is always false, so the call spends its full allowance before the store is
        // checked.
        com.cylerix.android.keepsafe.TestSetup.waitFor(() -> false, 100, 50, 200);
        // The default of true makes a missing key fail, so reading false proves the visit was
        // written.
        assertEquals(false, KeyValueStore.getInstance().getBoolean("is_first_to_battery", true));

        activity.findViewById(com.cylerix.android.keepsecure.R.id.btnAccelerate).performClick();
        // Read from the application's shadow, so a start made through the app context is caught
        // too.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BatteryOptimizingActivity.class.getName(), next.getComponent().getClassName());
        // The ticked apps travel through this static field rather than the intent, so the field is
        // what gets checked.
        assertNotNull(ScanCache.batteryAppInfos);
    }

    /** The battery saver's low-power suggestion: the page shows its button, whose tap opens the battery saver (usage access held). */
    @Test
    public void lowPowerPageOpensTheBatterySaver() {
        Application app = RuntimeEnvironment.getApplication();
        com.cylerix.android.keepsafe.ui.simple.LowPowerActivity activity = Robolectric.buildActivity(
                com.cylerix.android.keepsafe.ui.simple.LowPowerActivity.class).setup().get();
        android.widget.TextView open = activity.findViewById(com.cylerix.android.keepsecure.R.id.btn_open);
        // Compared with a literal, so this depends on the default English strings.
        assertEquals("Stop power-draining apps", open.getText().toString());
        open.performClick();
        // The click's posted work must run before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryDetailADActivity.class.getName(), next.getComponent().getClassName());
    }
}
