package com.cylerix.android.keepsafe.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * After a boost, CPU cool-down or battery save the feature counts as done for five minutes; each
 * keeps its own time, and a time older than five minutes counts as expired again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccelerateManagerTest {

    @Before
    public void setUp() {
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        SPHelper.mmkvDisabled = true;
    }

    @Test
    public void eachFeatureKeepsItsOwnFiveMinutes() {
        SPHelper.getInstance().putLongMmkv("accelerate_time", 0L);
        SPHelper.getInstance().putLongMmkv("cpu_time", 0L);
        assertTrue(AccelerateManager.INSTANCE.isAccelerateExpired());

        AccelerateManager.INSTANCE.markAccelerateTime();
        assertFalse(AccelerateManager.INSTANCE.isAccelerateExpired());
        assertTrue(AccelerateManager.INSTANCE.isCpuExpired());

        SPHelper.getInstance().putLongMmkv("accelerate_time", System.currentTimeMillis() - 5 * 60 * 1000L - 1000L);
        assertTrue(AccelerateManager.INSTANCE.isAccelerateExpired());
    }
}
