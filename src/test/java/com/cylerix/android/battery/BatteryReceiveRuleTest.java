/*
 * Sends battery intents straight into BatteryRouterModule.handleBatteryIntent and checks what the
 * receiver does with them. It saves a charge session when the phone is unplugged, shows a charging
 * notification and honours a dismissed flag, and applies the low-battery mode, then the recovery
 * mode once charging starts. Each reading's effect depends on the readings before it, so every
 * test sends a sequence in order. setUp resets the modes and the static record store so no state
 * carries over from another test.
 */
package com.cylerix.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;

import app.battery.core.module.monitor.data.BatteryRecord;
import app.battery.core.module.monitor.data.manager.BatteryDataManager;
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper;
import app.battery.core.module.router.BatteryRouterModule;
import com.cylerix.android.battery.data.NewNotificationManager;
import com.cylerix.android.battery.util.BatteryReceiveUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Battery broadcasts through the module's entry: charge sessions are recorded, low battery switches modes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryReceiveRuleTest {
    private Application app;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own module.
     */
    private final BatteryRouterModule module = new BatteryRouterModule();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        BatteryDataManager.getInstance().init(app);
        // Every test starts with BatteryReceiveUtil's battery modes reset before its first
        // reading.
        BatteryReceiveUtil.resetBatteryModes();
        // the receiver keeps its record store in a static: one an earlier test opened writes to that test's database
        ReflectionHelpers.setStaticField(BatteryReceiveUtil.class, "recordDaoHelper", null);
    }

    /**
     * The handler is called directly and synchronously, so no looper idling is needed. Scale is
     * 100, so level equals percent, and charging always means the AC plug.
     */
    private void battery(int level, boolean charging) {
        module.handleBatteryIntent(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    @Test
    public void chargeSessionIsRecordedWhenUnplugged() {
        // Health estimation on, 90 health and a 3000 mAh user capacity are stored before any
        // reading, so the recorded session's capacity is derived from them.
        SPHelper.getInstance().storeInt("is_estimate_health", 1);
        SPHelper.getInstance().storeInt("battery_health", 90);
        SPHelper.getInstance().storeInt("user_capacity", 3000);
        // A discharging reading comes first. The session that follows starts at 20%, which the
        // startPercent lookup below relies on.
        battery(0, false);
        battery(20, true);
        battery(63, true);
        // The charging notification is up while charging.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NewNotificationManager.CHARGE_NOTIFICATION_ID));
        // Unplugging at 63 closes the 20 to 63 session, a gain of 43 points.
        battery(63, false);
        // A session gaining under 5% is not kept.
        battery(65, true);
        // This session goes from 65 to 67, only 2 points, so no record with start 65 should exist.
        battery(67, false);

        BatteryRecord last = null;
        int sessions = 0;
        // Sessions are found by start percent and not by position, so any other records in the
        // store do not matter.
        for (BatteryRecord record : new BatteryHealthHelper().queryRecords()) {
            if (record.getStartPercent() == 20) { last = record; }
            if (record.getStartPercent() == 65) { sessions++; }
        }
        assertNotNull(last);
        assertEquals(63, last.getEndPercent());
        assertEquals(100, last.getHealth());
        // 3000 mAh * 0.43f * 0.9f health, in float steps, truncated
        assertEquals(1160, last.getCapacity());
        assertEquals(0, sessions);
    }

    @Test
    public void dismissedChargeNotificationStaysHiddenUntilTheNextCharge() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A discharging reading first, so the 41% charging reading is a new charge that posts the
        // notification.
        battery(40, false);
        battery(41, true);
        assertNotNull(shadowOf(manager).getNotification(NewNotificationManager.CHARGE_NOTIFICATION_ID));
        // The user swipes it away while charging, then unplugs.
        manager.cancel(NewNotificationManager.CHARGE_NOTIFICATION_ID);
        // The flag is set together with the cancel, so the unplug that follows sees a dismissed
        // notification.
        NewNotificationManager.INSTANCE.setChargeNotificationDismissed(true);
        battery(41, false);
        assertNull(shadowOf(manager).getNotification(NewNotificationManager.CHARGE_NOTIFICATION_ID));
        // The next charge posts the notification again, so the dismissal lasts only until charging
        // restarts.
        battery(42, true);
        assertNotNull(shadowOf(manager).getNotification(NewNotificationManager.CHARGE_NOTIFICATION_ID));
    }

    @Test
    public void lowBatteryAppliesItsModeAndChargingRecovers() throws Exception {
        // Allows WRITE_SETTINGS through app ops, so Settings.System.canWrite reports true and the
        // modes can write brightness.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Threshold 15%, mode 1 below it and recovery mode 0 when charging starts.
        SPHelper.getInstance().storeInt("low_battery_value", 15);
        SPHelper.getInstance().storeInt("low_battery_mode", 1);
        SPHelper.getInstance().storeInt("low_battery_recovery_mode", 0);
        battery(30, false);
        // "battery_mode" is cleared to -1 after the 30% reading, so the 29% reading, still above
        // 15, is shown to change nothing.
        SPHelper.getInstance().storeInt("battery_mode", -1);
        battery(29, false);
        assertEquals(-1, SPHelper.getInstance().getInt("battery_mode", -1));
        // Below the threshold, mode 1 is saved and brightness becomes 77, the same value
        // applyBatteryMode(1) writes.
        battery(14, false);
        assertEquals(1, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Charging at the same level switches to recovery mode 0, whose brightness is 128.
        battery(14, true);
        assertEquals(0, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }
}
