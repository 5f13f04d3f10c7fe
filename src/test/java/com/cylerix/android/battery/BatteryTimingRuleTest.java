/*
 * Checks BatteryTimingReceiver, which reads a saved time window and its modes from KeyValueStore
 * and applies a power mode when one of its actions arrives. setUp stores a window from 23:00 to
 * 07:30 with mode 1 inside it and recovery mode 0 after it. The tests vary the WRITE_SETTINGS app
 * op and the window's start hour to show when the receiver switches modes and re-arms its alarm,
 * and when it leaves the saved mode alone.
 */
package com.cylerix.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import app.battery.core.module.monitor.data.manager.BatteryDataManager;
import app.storage.KeyValueStore;
import com.cylerix.android.battery.receiver.BatteryTimingReceiver;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Timed power modes: the saved window picks the mode, alarms switch it and are armed again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryTimingRuleTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        // The store gets its context before the window values are written below.
        KeyValueStore.getInstance().setContext(app);
        BatteryDataManager.getInstance().init(app);
        KeyValueStore store = KeyValueStore.getInstance();
        // The window crosses midnight: it starts at 23:00 and ends at 07:30 the next day.
        store.putIntMmkv("battery_timing_start_hour", 23);
        store.putIntMmkv("battery_timing_start_minute", 0);
        store.putIntMmkv("battery_timing_end_hour", 7);
        store.putIntMmkv("battery_timing_end_minute", 30);
        store.putIntMmkv("battery_timing_mode", 1);
        store.putIntMmkv("battery_timing_recovery_mode", 0);
    }

    private void allowWriteSettings() {
        writeSettingsMode(AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The app op mode decides what Settings.System.canWrite returns, as the denied test checks.
     */
    private void writeSettingsMode(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private int brightness() throws Exception {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void alarmsSwitchModesAndAreArmedAgain() throws Exception {
        allowWriteSettings();
        // The package is set so only this app's receivers get the broadcast. The looper is then
        // idled so it is delivered before the asserts.
        app.sendBroadcast(new Intent(BatteryTimingReceiver.ACTION_INNER).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The inner action applies timing mode 1, shown by the saved mode and by brightness 77.
        assertEquals(1, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(77, brightness());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // After switching, exactly one alarm is armed, and it is set for a future time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getScheduledAlarms().get(0).getTriggerAtMs() > System.currentTimeMillis());

        // The recovery action applies mode 0 with brightness 128 and arms another alarm. The
        // shadow keeps both alarms, so the count is 2.
        app.sendBroadcast(new Intent(BatteryTimingReceiver.ACTION_RECOVERY).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(128, brightness());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void withoutWriteSettingsNothingChanges() {
        writeSettingsMode(AppOpsManager.MODE_ERRORED);
        assertTrue(!Settings.System.canWrite(app));
        // 5 is a marker that neither timing mode writes, so any change would show.
        SPHelper.getInstance().storeInt("battery_mode", 5);
        // onReceive is called directly and synchronously, with writes denied.
        new BatteryTimingReceiver().onReceive(app, new Intent(BatteryTimingReceiver.ACTION_INNER));
        assertEquals(5, SPHelper.getInstance().getInt("battery_mode", -1));
    }

    @Test
    public void noSavedWindowDoesNothing() {
        // A start hour of -1 means no saved window. Even with writes allowed, ACTION_TIMING leaves
        // the marker in place.
        KeyValueStore.getInstance().putIntMmkv("battery_timing_start_hour", -1);
        allowWriteSettings();
        SPHelper.getInstance().storeInt("battery_mode", 5);
        new BatteryTimingReceiver().onReceive(app, new Intent(BatteryTimingReceiver.ACTION_TIMING));
        assertEquals(5, SPHelper.getInstance().getInt("battery_mode", -1));
    }
}
