/*
 * Feeds sticky battery-changed broadcasts through a registered BatteryReceiver to drive the
 * charging screen and the charge pop-up. The first test plugs in at 50, 90 and 100 percent,
 * checking the shown percentage and chargeLevel, then unplugs and expects the usage panel. The
 * second lets the pop-up run for 2.5 seconds and clicks improve. It then follows the splash
 * activity that click starts and checks that the home screen comes next with mode 8. setUp
 * installs the battery provider and the receiver before any broadcast is sent.
 */
package com.cylerix.android.keepsafe.ui.charge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import app.battery.core.module.router.BatteryRouterModule;
import app.storage.KeyValueStore;
import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.keepsafe.notification.ui.BatteryChargeNotifyActivity;
import com.cylerix.android.keepsafe.notification.ui.NotifySplashActivity;
import com.cylerix.android.keepsafe.receiver.BatteryReceiver;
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
import org.robolectric.shadows.ShadowLooper;

/** Charging assistant: plugging in fills the charging screen's stages; the pop-up offers "improve". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargingScreensTest {
    /**
     * Set in setUp and used by battery() and both tests.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        NotificationCleanerTest.holdApplication(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
        // The provider is installed on the component factory before the receiver is registered or
        // any broadcast goes out.
        ComponentFactory.getInstance().setBatteryProvider(new BatteryRouterModule());
        // The receiver listens for the same action that battery() sends.
        app.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Sends one battery-changed broadcast with the given level on a scale of 100, plus the status
     * and plug source; voltage and temperature stay fixed. Being sticky, the last one is also
     * handed to anything that registers later, such as a screen built afterwards. Idling delivers
     * it before the method returns.
     */
    private void battery(int level, int status, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pluggingInShowsTheChargingStages() {
        // Sent before the screen exists, so the sticky 50 percent reading is the one the screen
        // starts from.
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        PowerMsgActivity screen = Robolectric.buildActivity(PowerMsgActivity.class,
                new Intent(app, PowerMsgActivity.class).putExtra("charge_from_view", true)).setup().get();
        ShadowLooper.idleMainLooper();
        // Level 50 on a scale of 100 shows as the bare number 50.
        assertEquals("50", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vg_charging).getVisibility());
        // Below 80% the first stage (normal charging) is lit, up to 99% the second, at 100% the third.
        assertEquals(1, screen.chargeLevel);
        assertEquals(app.getString(R.string.ChargeProtection_Charing), screen.tvCharge.getText().toString());
        // 90 falls between 80 and 99, so the stage moves from 1 to 2.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(2, screen.chargeLevel);

        // At 100 with status full the stage reaches 3.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(3, screen.chargeLevel);

        // Unplugged: the usage panel with estimated use times replaces the stages.
        // (the unplug broadcast itself only closes the charge session; the next reading refreshes).
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // This second discharging reading is the one that makes the screen refresh after the
        // unplug.
        battery(59, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.vg_charging).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vg_using).getVisibility());
    }

    @Test
    public void popupFillsItsBarThenImproveOpensTheBatterySaver() {
        BatteryChargeNotifyActivity popup = Robolectric.buildActivity(BatteryChargeNotifyActivity.class).setup().get();
        // Advances the main looper's clock by 2500 ms so the bar's timed fill can complete.
        ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Once the bar has filled, the bar gives way to the "improve" button.
        assertEquals(View.GONE, popup.progressBar.getVisibility());
        assertEquals(View.VISIBLE, popup.improverButton.getVisibility());

        popup.improverButton.performClick();
        // The improve button starts the splash activity, not the battery saver directly.
        Intent splash = shadowOf(popup).getNextStartedActivity();
        assertEquals(NotifySplashActivity.class.getName(), splash.getComponent().getClassName());
        // The splash is built from the started intent, so it sees the extras the pop-up set.
        NotifySplashActivity trampoline = Robolectric.buildActivity(NotifySplashActivity.class, splash).setup().get();
        Intent home = shadowOf(trampoline).getNextStartedActivity();
        assertEquals("com.cylerix.android.keepsafe.ui.home.MainActivity", home.getComponent().getClassName());
        // The -1 default makes a missing mode extra fail; the home screen must receive mode 8.
        assertEquals(8, home.getIntExtra("intent_param_mode", -1));
    }
}
