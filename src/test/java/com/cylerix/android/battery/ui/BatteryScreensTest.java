/*
 * Opens the battery doctor's activities and dialogs under Robolectric the way the app reaches
 * them: through BatteryRouterModule, clicks and recorded start intents. Each test then checks what
 * the screens show or save. Sticky battery broadcasts drive the home and charge pages, and charge
 * records inserted through BatteryHealthHelper fill the history list. KeyValueStore and SPHelper
 * hold the rules and capacity the screens save, and the write-settings app op decides whether
 * timed and low-battery rules can be saved. setUp readies the shared application, the stores and
 * click handling before any screen is built.
 */
package com.cylerix.android.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.battery.core.module.monitor.data.BatteryRecord;
import app.battery.core.module.monitor.data.manager.BatteryDataManager;
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper;
import app.battery.core.module.router.BatteryRouterModule;
import app.storage.KeyValueStore;
import com.cylerix.android.battery.R;
import com.cylerix.android.battery.ui.dialog.CapacityDialog;
import com.cylerix.android.battery.ui.dialog.PermissionDoubleDialog;
import com.cylerix.android.battery.ui.loss.LossActivity;
import com.cylerix.android.battery.ui.mode.LowPowerSetActivity;
import com.cylerix.android.battery.ui.mode.TimingSetActivity;
import com.cylerix.android.battery.util.CommonUtils;
import com.cylerix.android.battery.widget.picker.TimePickerView;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Battery doctor screens opened the way the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called before the singletons below are initialised with the same application.
        com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(app);
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        KeyValueStore.getInstance().setContext(app);
        BatteryDataManager.getInstance().init(app);
        com.cylerix.android.keepsafe.AppRunner.enableClicks();
    }

    /**
     * Only level, scale and status are sent, with no plug extra. The broadcast is sticky so
     * screens registering later still get the last state, and idling delivers it to screens
     * already listening.
     */
    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    private void writeSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void homeShowsLevelAndEstimatedTimeFromBroadcasts() {
        // Robolectric records the started intent instead of launching it, so the test builds the
        // home activity from that intent.
        new BatteryRouterModule().startBatteryActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), started.getComponent().getClassName());
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, started).setup().get();

        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("60", ((TextView) activity.findViewById(R.id.tv_percent)).getText().toString());
        // The shown estimate is the stored "battery_use_time" scaled to 60%. It must be above
        // zero, otherwise both sides could match as the empty under-a-minute text.
        long useTime = (long) (KeyValueStore.getInstance().getLong("battery_use_time", 0) * 0.6f);
        assertTrue(useTime > 0);
        assertEquals(CommonUtils.getRemainTimeText(useTime, activity), ((TextView) activity.findViewById(R.id.tv_times)).getText().toString());

        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("25", ((TextView) activity.findViewById(R.id.tv_percent)).getText().toString());

        // Charging opens the charge details, which follow the next battery broadcast
        activity.findViewById(R.id.charge).performClick();
        // The click only records the start of ChargeActivity. The activity is built from that
        // intent before the next broadcast, so the broadcast reaches it.
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("30", ((TextView) charge.findViewById(R.id.tv_parent_battery)).getText().toString());
        // while charging it tells how long a full charge takes
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        String fullIn = ((TextView) charge.findViewById(R.id.tv_charge_time)).getText().toString();
        // Optional hours, then minutes, then any trailing text. The message argument prints the
        // actual text if the match fails.
        assertTrue(fullIn, fullIn.matches("Full charge in: (\\d+ h )?\\d+ min.*"));
    }

    /** A closed battery page no longer follows the battery broadcasts. */
    @Test
    public void closedHomeStopsFollowingBroadcasts() {
        // The controller is kept so the lifecycle can be driven to destroy.
        org.robolectric.android.controller.ActivityController<BatteryMainActivity> home = Robolectric.buildActivity(BatteryMainActivity.class).setup();
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TextView percent = home.get().findViewById(R.id.tv_percent);
        assertEquals("60", percent.getText().toString());
        // After pause, stop and destroy, the 25% broadcast leaves the old "60", so the page has
        // stopped listening.
        home.pause().stop().destroy();
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("60", percent.getText().toString());
    }

    /**
     * Idles so the fragments attach, then takes the list from the HistoryRecordFragment, the last
     * one if there are several. It measures and lays the list out on a 1080x1920 frame, as a
     * screen would.
     */
    private RecyclerView historyList(LossActivity activity) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.battery.ui.loss.HistoryRecordFragment) {
                list = f.getView().findViewById(R.id.recyclerView);
            }
        }
        assertNotNull(list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void historyListsChargeRecordsOrShowsEmptyView() {
        RecyclerView empty = historyList(Robolectric.buildActivity(LossActivity.class).setup().get());
        // With no records, the adapter holds a single item, and that item is its empty view.
        assertEquals(1, empty.getAdapter().getItemCount());
        assertEquals(com.chad.library.adapter.base.BaseQuickAdapter.EMPTY_VIEW, empty.getAdapter().getItemViewType(0));

        // Health estimation is turned on and two sessions are inserted, then a fresh LossActivity
        // is built to read them.
        KeyValueStore.getInstance().putIntMmkv("is_estimate_health", 1);
        new BatteryHealthHelper().insert(new BatteryRecord(null, 90, 1000L, 20, 80, 1800));
        new BatteryHealthHelper().insert(new BatteryRecord(null, 88, 2000L, 10, 95, 1750));
        RecyclerView list = historyList(Robolectric.buildActivity(LossActivity.class).setup().get());
        // One chart row, then one row per charge session.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Health on the battery doctor opens the records; the capacity dialog saves the design capacity. */
    @Test
    public void healthOpensRecordsWhereTheCapacityIsSaved() {
        BatteryMainActivity home = Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
        // The health click records the start of LossActivity. That intent is used to build the
        // records page.
        home.findViewById(R.id.health).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LossActivity.class.getName(), open.getComponent().getClassName());
        LossActivity loss = Robolectric.buildActivity(LossActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // The click adds CapacityDialog as a fragment. Idling commits the transaction so the
        // fragment manager can find it.
        loss.findViewById(R.id.fix_capacity).performClick();
        ShadowLooper.idleMainLooper();
        CapacityDialog dialog = null;
        for (androidx.fragment.app.Fragment f : loss.getSupportFragmentManager().getFragments()) {
            if (f instanceof CapacityDialog) dialog = (CapacityDialog) f;
        }
        assertNotNull(dialog);
        assertNotNull(dialog.getView().getBackground()); // a panel behind its text: the dialog's window is transparent
        ((EditText) dialog.getView().findViewById(R.id.dialog_edit)).setText("4100");
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        assertEquals(4100, SPHelper.getInstance().getInt("user_capacity", 0));
        assertEquals("4100", ((TextView) loss.findViewById(R.id.total_capacity)).getText().toString());
    }

    /** The charge report shows the session it is given; Battery saver asks for usage access once a day, then boosts. */
    @Test
    public void chargeReportShowsTheSessionAndBoosts() {
        Intent open = new Intent(app, ChargeReportActivity.class)
                .putExtra("CHARGE_REPORT_INFO", new ChargeReportInfo(30, "1h 5m", System.currentTimeMillis()));
        ChargeReportActivity report = Robolectric.buildActivity(ChargeReportActivity.class, open).setup().get();
        assertEquals("+30%", ((TextView) report.findViewById(R.id.tv_charge_value)).getText().toString());
        assertEquals("1h 5m", ((TextView) report.findViewById(R.id.tv_charge_time)).getText().toString());

        // The phone has a usage-access settings page, and access is not granted yet.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // Registers a usage-access settings activity, so there is a settings page for the app to
        // open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        // Usage stats access is denied, so the first boost click asks for it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        KeyValueStore.getInstance().putStringMmkv("show_home_accelerate_dialog_time_PowerSave", "");
        // The first click shows PermissionDoubleDialog and keeps the page open. The second click
        // finishes the page.
        report.findViewById(R.id.btn_power_save).performClick();
        ShadowLooper.idleMainLooper();
        boolean asked = false;
        for (androidx.fragment.app.Fragment f : report.getSupportFragmentManager().getFragments()) {
            asked |= f instanceof PermissionDoubleDialog;
        }
        assertTrue(asked);
        assertFalse(report.isFinishing());
        report.findViewById(R.id.btn_power_save).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void timedRuleIsSavedOnlyWithWriteSettings() {
        KeyValueStore.getInstance().removeKey("battery_timing_start_hour"); // a rule saved by an earlier test
        // With writes denied, tapping start saves no start hour and the page stays open.
        writeSettings(AppOpsManager.MODE_ERRORED);
        TimingSetActivity denied = Robolectric.buildActivity(TimingSetActivity.class).setup().get();
        denied.findViewById(R.id.start_btn).performClick();
        assertEquals(-1, KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_hour", -1));
        assertFalse(denied.isFinishing());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // A new activity is built after writes are allowed. Only the start time is set to 22:15
        // here, and the end time of 7:30 and the Long Standby mode are checked as saved with it.
        TimingSetActivity activity = Robolectric.buildActivity(TimingSetActivity.class).setup().get();
        TimePickerView start = activity.findViewById(R.id.start_time);
        start.setCurrentHour(22, false);
        start.setCurrentMinute(15, false);
        activity.findViewById(R.id.start_btn).performClick();
        assertEquals(22, KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_hour", -1));
        assertEquals(15, KeyValueStore.getInstance().getIntWithDefault("battery_timing_start_minute", -1));
        assertEquals(7, KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_hour", -1));
        assertEquals(30, KeyValueStore.getInstance().getIntWithDefault("battery_timing_end_minute", -1));
        // The expected mode number comes from the Long Standby name through getModeFromName.
        assertEquals(CommonUtils.getModeFromName(app.getString(R.string.BatteryProtection_Mode_Long_Standby)),
                KeyValueStore.getInstance().getIntWithDefault("battery_timing_mode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowBatteryRuleIsSaved() {
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The seek bar is set to 35, which is saved as "low_battery_value".
        LowPowerSetActivity activity = Robolectric.buildActivity(LowPowerSetActivity.class).setup().get();
        ((SeekBar) activity.findViewById(R.id.seek_bar)).setProgress(35);
        // The mode picker shows on screen, on the current mode, and OK keeps what it shows.
        activity.findViewById(R.id.ll_low_level).performClick();
        ShadowLooper.idleMainLooper();
        com.cylerix.android.battery.ui.dialog.SelectDialog picker = activity.getSelectDialog();
        // A decor view width above zero shows the picker's window was laid out on screen.
        assertTrue(picker.getDialog().getWindow().getDecorView().getWidth() > 0);
        // OK is pressed without changing the selection, so the label shows the current mode, Long
        // Standby.
        picker.requireView().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.BatteryProtection_Mode_Long_Standby),
                ((android.widget.TextView) activity.findViewById(R.id.switch_low_power)).getText().toString());
        activity.findViewById(R.id.start_btn).performClick();
        assertEquals(35, KeyValueStore.getInstance().getIntWithDefault("low_battery_value", -1));
        // Saving also stores "low_battery_charged" as true.
        assertTrue(KeyValueStore.getInstance().getBoolean("low_battery_charged", false));
    }
}
