/*
 * Initialises SPHelper before each test and writes the timestamp keys directly, then asks
 * AccelerateManager whether each task's window has expired. A second test switches the unit
 * setting string and reads the temperature formatters.
 */
package com.cylerix.android.keepsafe.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.cylerix.android.keepsafe.data.AccelerateManager;
import com.cylerix.android.keepsafe.util.TemperatureUtils;
import com.pelrivik.android.base.utils.SPHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the speed-up jobs rest on: the 5-minute "recently boosted" window and the temperature unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedRulesTest {

    @Before
    public void setUp() {
        SPHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void boostCpuAndBatteryExpireAfterFiveMinutesEach() {
        // A time of 0 is the epoch, far older than any window, so all three tasks start out
        // expired.
        SPHelper.getInstance().putLongMmkv("accelerate_time", 0L);
        SPHelper.getInstance().putLongMmkv("cpu_time", 0L);
        SPHelper.getInstance().putLongMmkv("battery_time", 0L);
        assertTrue(AccelerateManager.INSTANCE.isAccelerateExpired());
        // 300000 ms = 5 * 60 * 1000, five minutes.
        assertEquals(300000L, AccelerateManager.INSTANCE.getIntervalMillis());

        // Marking stores the current time, so the boost counts as recent.
        AccelerateManager.INSTANCE.markAccelerateTime();
        assertFalse(AccelerateManager.INSTANCE.isAccelerateExpired());
        // Each task keeps its own time: a boost does not mark the CPU or battery check.
        assertTrue(AccelerateManager.INSTANCE.isCpuExpired());
        assertTrue(AccelerateManager.INSTANCE.isBatteryExpired());

        // 300001 ms ago is one millisecond past the window, so the boost expires again. The exact
        // boundary of 300000 ms is not tested.
        SPHelper.getInstance().putLongMmkv("accelerate_time", System.currentTimeMillis() - 300001L);
        assertTrue(AccelerateManager.INSTANCE.isAccelerateExpired());

        // CPU and battery keep separate times, so each must be marked on its own.
        AccelerateManager.INSTANCE.markCpuTime();
        AccelerateManager.INSTANCE.markBatteryTime();
        assertFalse(AccelerateManager.INSTANCE.isCpuExpired());
        assertFalse(AccelerateManager.INSTANCE.isBatteryExpired());
    }

    @Test
    public void temperatureFollowsTheUnitSetting() {
        SPHelper.getInstance().putString("Temperature_setting", "Temperature_C");
        // Celsius keeps the value as it is, with one decimal place.
        assertEquals("25.0℃", TemperatureUtils.Companion.formatTemperature(25.0));
        assertEquals("℃", TemperatureUtils.Companion.getTemperatureUnit());
        SPHelper.getInstance().putString("Temperature_setting", "Temperature_F");
        // Fahrenheit converts as 25 * 9 / 5 + 32 = 77.0.
        assertEquals("77.0℉", TemperatureUtils.Companion.formatTemperature(25.0));
        // The number form gives the converted value without the unit sign.
        assertEquals("77.0", TemperatureUtils.Companion.formatTemperatureNumber(25.0));
        assertEquals("℉", TemperatureUtils.Companion.getTemperatureUnit());
    }
}
