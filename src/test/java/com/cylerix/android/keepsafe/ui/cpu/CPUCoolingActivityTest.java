/*
 * Starts the CPU cooler with a temperature extra of 45 and an empty shared app list. It checks
 * that the cooler then starts CPUDetailActivity in mode 0.
 */
package com.cylerix.android.keepsafe.ui.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import app.scan.data.ScanCache;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * CPU cooler: with no app left to stop, the cooler ends on CPUDetailActivity's "excellent"
 * page (mode 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CPUCoolingActivityTest {

    @Before
    public void setUp() {
        Application app = com.cylerix.android.keepsafe.TestSetup.screens();
        // ScanCache.cpuAppInfos is static, so it is reset to an empty list before each test; an
        // empty list leaves the cooler no app to stop.
        ScanCache.cpuAppInfos = new java.util.ArrayList<>();
    }

    @Test
    public void nothingToStopEndsOnTheExcellentResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(CPUCoolingActivity.class,
                new Intent(app, CPUCoolingActivity.class).putExtra("intent_param_cpu_temperature", 45)).setup();
        // TestSetup.nextStarted is used instead of a single read of the queue.
        Intent next = com.cylerix.android.keepsafe.TestSetup.nextStarted(app, 200);
        assertNotNull(next);
        assertEquals(CPUDetailActivity.class.getName(), next.getComponent().getClassName());
        // The fallback of -1 means a missing mode extra fails the check instead of reading as 0.
        assertEquals(0, next.getIntExtra("intent_param_mode", -1));
    }
}
