/*
 * Tests the battery doctor's core pieces under Robolectric. Sticky ACTION_BATTERY_CHANGED
 * broadcasts feed BatteryMonitor, which posts BatteryStateEvent on RxBus with percent, voltage,
 * temperature, current and health. BatteryHealthHelper stores charge records and lists them.
 * CommonUtils.applyBatteryMode writes system settings and saves the chosen mode, and CommonUtils
 * maps mode names and timing job names to numbers. setUp initialises the shared app singletons and
 * stores before each test touches them.
 */
package com.cylerix.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import app.battery.core.module.event.BatteryStateEvent;
import app.battery.core.module.monitor.BatteryMonitor;
import app.battery.core.module.monitor.data.BatteryRecord;
import app.battery.core.module.monitor.data.manager.BatteryDataManager;
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper;
import com.cylerix.android.battery.model.ModeModel;
import com.cylerix.android.battery.util.CommonUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Battery doctor: broadcasts give level and estimate, charge sessions are kept, modes write settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryDoctorTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The singletons are set up for every test, before any battery code runs. The data manager
        // is initialised last, after preferences.
        BaseApp.getInstance().init(app);
        SPHelper.getInstance().init(app);
        BatteryDataManager.getInstance().init(app);
    }

    /**
     * Voltage and temperature are fixed, so every event reports 4200 mV as "4.2" and 315 tenths of
     * a degree as "31.5". Only level, scale, status and plug vary between calls.
     */
    private static Intent battery(int level, int scale, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
    }

    @Test
    public void batteryBroadcastsGiveLevelAndEstimate() {
        List<BatteryStateEvent> events = new ArrayList<>();
        // The subscription is made before the first broadcast so no event is missed. The last
        // element in the list always reflects the most recent broadcast.
        RxBus.getInstance().toObservable(BatteryStateEvent.class).subscribe(events::add);

        // Level 150 on scale 200 is checked as 75 percent, which shows the percentage is taken
        // from level over scale and not from the raw level.
        app.sendStickyBroadcast(battery(150, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        // Delivers the sticky broadcast to the registered receiver. The event list is empty until
        // the looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(75, BatteryMonitor.INSTANCE.getPercent());
        BatteryStateEvent last = events.get(events.size() - 1);
        assertEquals(75, last.batteryInfo.getPercent());
        assertTrue(last.batteryInfo.isCharging());
        assertEquals("4.2", last.batteryInfo.getVoltage());
        assertEquals("31.5", last.batteryInfo.getTemperature());
        assertEquals(1200, last.batteryInfo.getChargeCurrent());
        assertEquals(app.getString(R.string.ChargeProtection_Good), last.batteryInfo.getHealth());

        // Discharging and unplugged, so isCharging turns false and the reported current changes
        // from 1200 to 700.
        app.sendStickyBroadcast(battery(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        ShadowLooper.idleMainLooper();
        last = events.get(events.size() - 1);
        assertEquals(40, last.batteryInfo.getPercent());
        assertFalse(last.batteryInfo.isCharging());
        assertEquals(700, last.batteryInfo.getChargeCurrent());
        // The home screen's estimate: 3000 mAh lasts 6.552E7 ms when full, 40% of it is 7 h 16 min.
        long useTime = (long) (3000f / 3000 * 6.552E7F);
        // The compound *= narrows the float product back to long: 65,520,000 × 0.4 gives
        // 26,208,000 ms, which is 7 h 16 min 48 s and is shown without seconds.
        useTime *= (last.batteryInfo.getPercent() / 100.0f);
        assertEquals(app.getString(R.string.PowerSaving_Estimate_Remain_Time, 7, 16), CommonUtils.getRemainTimeText(useTime, app));
        // 2,700,000 ms is 45 min and uses the minutes-only string. The 30,000 ms case below shows
        // that under a minute gives an empty text.
        assertEquals(app.getString(R.string.BatteryProtection_Home_Remaining_Time, 45), CommonUtils.getRemainTimeText(2700000, app));
        assertEquals("", CommonUtils.getRemainTimeText(30000, app));
    }

    @Test
    public void chargeSessionsAreStoredAndListed() {
        BatteryHealthHelper helper = new BatteryHealthHelper();
        // The records are inserted out of time order, so the query's ordering can be checked. The
        // arguments map to id, health, time, start percent, end percent and capacity, as the
        // getters below confirm.
        helper.insert(new BatteryRecord(null, 89, 2000L, 4, 63, 1593));
        helper.insert(new BatteryRecord(null, 100, 1000L, 20, 80, 1800));
        // A fresh helper reads what another helper wrote, so the records live in the shared store
        // and not in the helper instance.
        List<BatteryRecord> records = new BatteryHealthHelper().queryRecords();
        assertEquals(2, records.size());
        // The record with time 1000 comes first even though it was inserted second.
        assertEquals(1000L, records.get(0).getTime());
        assertEquals(20, records.get(0).getStartPercent());
        assertEquals(80, records.get(0).getEndPercent());
        BatteryRecord second = records.get(1);
        assertEquals(89, second.getHealth());
        assertEquals(4, second.getStartPercent());
        assertEquals(63, second.getEndPercent());
        assertEquals(1593, second.getCapacity());
        // Records are inserted with a null id, and the store assigns one.
        assertTrue(second.getId() != null);
    }

    @Test
    public void chosenPowerModeWritesItsSettings() throws Exception {
        // Mode 1 is checked for brightness 77, a 30 s screen timeout, manual brightness and haptic
        // feedback off, and it is saved under "battery_mode".
        CommonUtils.applyBatteryMode(1, app);
        assertEquals(1, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));

        // Switching to mode 0 rewrites brightness to 128.
        CommonUtils.applyBatteryMode(0, app);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // The custom mode applies what the user saved.
        ModeModel mine = CommonUtils.getModeSettings(app);
        // The custom values are saved under "battery_mode_mine" before mode 3 is applied, and mode
        // 3 then writes 200, 60000 and haptic on.
        mine.setLight(200);
        mine.setSleep(60000);
        mine.setTouchVibrate(true);
        SPHelper.getInstance().putObject("battery_mode_mine", mine);
        CommonUtils.applyBatteryMode(3, app);
        assertEquals(3, SPHelper.getInstance().getInt("battery_mode", -1));
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
    }

    @Test
    public void modeNamesAndTimingJobIds() {
        // Name lookups round-trip for modes 1 and 3, and a name with no match falls back to mode
        // 2.
        assertEquals(1, CommonUtils.getModeFromName(CommonUtils.getModeName(1)));
        assertEquals(3, CommonUtils.getModeFromName(CommonUtils.getModeName(3)));
        assertEquals(2, CommonUtils.getModeFromName("unknown"));
        // Only the two timing names shown have job ids, 10001 and 10003. Any other name gives 0.
        assertEquals(10001, CommonUtils.getTimingJobId("battery_timing"));
        assertEquals(10003, CommonUtils.getTimingJobId("battery_timing_recovery"));
        assertEquals(0, CommonUtils.getTimingJobId("other"));
    }
}
