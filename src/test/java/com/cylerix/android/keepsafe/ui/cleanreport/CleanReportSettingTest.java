/*
 * Checks how the daily-report checkbox on the settings screen reads and writes two keys in
 * KeyValueStore: the show_clean_report flag and the user_report_time hide time. Each test seeds
 * both keys, builds the screen, clicks the box and reads the store back.
 */
package com.cylerix.android.keepsafe.ui.cleanreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Usage report: the daily-report switch is what lets the evening pop-up show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanReportSettingTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
    }

    @Test
    public void dailyReportSwitchStoresTheChoice() {
        KeyValueStore.getInstance().putBooleanMmkv("show_clean_report", false);
        // With no stored hide time, the box follows the flag alone, so it starts unchecked.
        KeyValueStore.getInstance().removeKey("user_report_time");
        CleanReportSettingActivity screen = Robolectric.buildActivity(CleanReportSettingActivity.class).setup().get();
        CheckBox daily = screen.findViewById(R.id.cbDayReport);
        assertFalse(daily.isChecked());
        daily.performClick();
        // Each read uses the default opposite to the expected value, so the assert fails if the
        // click never wrote the key.
        assertTrue(KeyValueStore.getInstance().getBoolean("show_clean_report", false));
        daily.performClick();
        assertFalse(KeyValueStore.getInstance().getBoolean("show_clean_report", true));
    }

    @Test
    public void switchingOnClearsAHiddenPeriodAndAFutureHideShowsOff() {
        KeyValueStore.getInstance().putBooleanMmkv("show_clean_report", true);
        // A hide time one hour (3,600,000 ms) ahead leaves the box unchecked even though the flag
        // is true.
        KeyValueStore.getInstance().putLong("user_report_time", System.currentTimeMillis() + 3600_000L);
        CleanReportSettingActivity screen = Robolectric.buildActivity(CleanReportSettingActivity.class).setup().get();
        CheckBox daily = screen.findViewById(R.id.cbDayReport);
        assertFalse(daily.isChecked());
        daily.performClick();
        // Turning the box on clears the stored hide time back to 0.
        assertEquals(0L, KeyValueStore.getInstance().getLong("user_report_time", 0));
        assertTrue(daily.isChecked());
    }
}
