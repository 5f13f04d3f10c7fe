/*
 * Processes each battery broadcast: it turns the level into a percentage, updates
 * PhoneStatusManager, records charge sessions as battery health records, switches low-battery and
 * charge-recovery power modes, runs a countdown after reaching 100%, rebuilds a BatteryModel
 * posted on RxBus, and shows a notification. All state is held in static fields that carry the
 * previous call's level and charging flag. Each step runs only when the new values differ from the
 * last ones. The last-state fields are written at the end, so an early return or exception leaves
 * the earlier values in place.
 */
package com.cylerix.android.battery.util;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.CountDownTimer;

import com.cylerix.android.keepsafe.command.BatteryReceiveCommand;
import com.cylerix.android.battery.command.TrickleCommand;
import com.cylerix.android.battery.data.NewNotificationManager;
import com.cylerix.android.battery.data.PhoneStatusManager;
import app.battery.core.module.monitor.data.BatteryRecord;
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper;
import com.cylerix.android.battery.model.BatteryModel;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.SPHelper;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class BatteryReceiveUtil {
    /**
     * Level and charging flag from the previous call; a change in either rebuilds and reposts
     * batteryModel.
     */
    private static int lastLevel;
    private static boolean lastCharging;
    private static BatteryModel batteryModel;
    private static long lastUpdateTime;
    /**
     * Null until the first pass through the notification block, which seeds it with the current
     * charging flag so that first pass never counts as a state change.
     */
    private static Boolean lastChargingState;
    private static boolean wasCharging;
    /**
     * Set once a notification has been handled and never cleared in this class; after that, every
     * pass through the notification block notifies.
     */
    private static boolean notified;
    private static CountDownTimer chargeCountDownTimer;
    /**
     * Stops the full-charge timestamps and countdown from restarting while the level stays at 100;
     * cleared by any reading below 100.
     */
    private static boolean fullChargeHandled;
    private static BatteryHealthHelper recordDaoHelper;
    private static BatteryRecord batteryRecord;
    /**
     * True from the first charging broadcast until charging stops; the start level is kept through
     * PhoneStatusManager.setChargeType.
     */
    private static boolean chargeStarted;
    /**
     * True only for AC power; USB and wireless count as false.
     */
    private static boolean isPlugged;
    /**
     * Level and charging flag last seen by the power-mode block; starting at 0 and false, the
     * first broadcast runs that block unless it reports 0% while discharging.
     */
    private static int lastNotifiedLevel;
    private static boolean lastChargingNotified;
    /**
     * Each guards its mode so it is applied once per entry rather than on every broadcast.
     */
    public static boolean chargeRecoveryModeOn;
    public static boolean lowBatteryModeOn;

    public static void resetBatteryModes() {
        // Clearing both lets the next qualifying broadcast apply a mode again.
        lowBatteryModeOn = false;
        chargeRecoveryModeOn = false;
    }

    public static void onBatteryChanged(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            boolean charging;
            double userCapacity;
            boolean lowBatteryCharged;
            int mode;
            int lowValue;
            // A missing extras bundle throws here and is swallowed by the catch at the end.
            int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
            int scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);
            // Scales the raw level to a percentage: level 45 on scale 50 gives 90; a zero scale
            // falls back to 99 instead of dividing by zero.
            if (scale == 0) {
                level = 99;
            } else {
                level = level * 100 / scale;
            }
            PhoneStatusManager.INSTANCE.setBatteryLevel(level);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_AC;
            // A full battery still on power reports STATUS_FULL, so it counts as charging.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            if (charging) {
                wasCharging = true;
            }
            PhoneStatusManager.INSTANCE.setCharging(charging);
            if (charging && !chargeStarted) {
                // The level at charging start becomes the start point of the record made when
                // charging stops.
                PhoneStatusManager.INSTANCE.setUpdateTime(System.currentTimeMillis());
                PhoneStatusManager.INSTANCE.setChargeType(level);
                chargeStarted = true;
            } else if (chargeStarted && !charging) {
                chargeStarted = false;
                // Gain over the session; a level that fell while plugged in gives a negative value
                // and also skips the record.
                int plus = level - PhoneStatusManager.INSTANCE.getChargeType();
                // Only charge sessions that gained at least 5% are recorded
                if (plus >= 5) {
                    // Returns from the whole method when health estimation is off, so the
                    // power-mode, model and notification steps and the last-state updates all skip
                    // this broadcast.
                    if (SPHelper.getInstance().getInt("is_estimate_health", 0) == 0) {
                        return;
                    }
                    batteryRecord = null;
                    batteryRecord = new BatteryRecord();
                    batteryRecord.setStartPercent(PhoneStatusManager.INSTANCE.getChargeType());
                    batteryRecord.setEndPercent(level);
                    batteryRecord.setTime(System.currentTimeMillis());
                    // Health is 100 minus penalties: 5 if a full charge was seen more than 600000
                    // ms ago, plus 10 minus the start level when it was below 10. Start 8% with an
                    // old full charge gives 100 - (5 + 2) = 93.
                    int culcNess = 0;
                    long lastTimeFull = SPHelper.getInstance().getLong("last_time_full_charged_for_record", -1);
                    if (lastTimeFull != -1 && System.currentTimeMillis() - lastTimeFull > 600000) {
                        culcNess = 5;
                        // Clearing the timestamp limits the 5-point penalty to one record per full
                        // charge.
                        SPHelper.getInstance().putLongMmkv("last_time_full_charged_for_record", -1);
                    }
                    if (PhoneStatusManager.INSTANCE.getChargeType() < 10) {
                        culcNess += 10 - PhoneStatusManager.INSTANCE.getChargeType();
                    }

                    batteryRecord.setHealth(100 - culcNess);
                    // Capacity gained is the session's share of the user capacity scaled by stored
                    // health: 4000 × 52/100 × 90/100 = 1872, truncated to int.
                    userCapacity = CommonUtils.getUserCapacity(context);
                    double _userCapacity = userCapacity * ((plus / 100f));
                    int healthLevel = SPHelper.getInstance().getInt("battery_health", 100);
                    _userCapacity = _userCapacity * ((healthLevel / 100f));
                    int ma = (int) _userCapacity;
                    batteryRecord.setCapacity(ma);
                    // Created on the first record and reused afterwards.
                    if (recordDaoHelper == null) {
                        recordDaoHelper = new BatteryHealthHelper();
                    }
                    recordDaoHelper.insert(batteryRecord);
                }

            }
            // Runs only when level or charging changed since the last pass here, so modes are not
            // reapplied on identical broadcasts.
            if (lastNotifiedLevel != level || charging != lastChargingNotified) {
                lastChargingNotified = charging;
                // A value of -1 means no threshold is set and disables both modes.
                lowValue = SPHelper.getInstance().getInt("low_battery_value", -1);
                if (!charging) {
                    if (lowValue != -1) {
                        if (level <= lowValue) {
                            // Writing system settings needs this permission; without it nothing is
                            // applied and lowBatteryModeOn stays false, so the next level change
                            // tries again.
                            if (PermissionUtilKt.canWriteSettings(context)) {
                                if (!lowBatteryModeOn) {
                                    lowBatteryModeOn = true;
                                    chargeRecoveryModeOn = false;
                                    mode = SPHelper.getInstance().getInt("low_battery_mode", 0);
                                    CommonUtils.applyBatteryMode(mode, BaseApp.getInstance().getContext());
                                }
                            }
                        }
                    }
                } else {
                    SPHelper.getInstance().putBooleanMmkv("is_set_discharge_time", false);
                    if (lowValue != -1) {
                        if (PermissionUtilKt.canWriteSettings(context)) {
                            if (!chargeRecoveryModeOn) {
                                // With the low_battery_charged flag, which defaults to true,
                                // recovery mode applies as soon as charging starts; otherwise it
                                // waits until the level rises above the threshold.
                                lowBatteryCharged = SPHelper.getInstance().checkFlag("low_battery_charged", true);
                                mode = SPHelper.getInstance().getInt("low_battery_recovery_mode", 0);
                                if (lowBatteryCharged) {
                                    chargeRecoveryModeOn = true;
                                    lowBatteryModeOn = false;
                                    CommonUtils.applyBatteryMode(mode, BaseApp.getInstance().getContext());
                                } else {
                                    if (level > lowValue) {
                                        chargeRecoveryModeOn = true;
                                        lowBatteryModeOn = false;
                                        CommonUtils.applyBatteryMode(mode, BaseApp.getInstance().getContext());
                                    }
                                }
                            }
                        }
                    }
                }
                // Recorded even when no mode was applied.
                lastNotifiedLevel = level;
            }

            boolean updateTimeChanged = false;

            // The model is rebuilt and reposted only when level or charging changed since the
            // previous call.
            if (level != lastLevel || charging != lastCharging) {
                if (batteryModel == null) batteryModel = new BatteryModel();
                if (level == 100) {
                    // The first arrival at 100 stores both full-charge timestamps; the _for_record
                    // copy feeds the health penalty above.
                    if (!fullChargeHandled) {
                        SPHelper.getInstance().putLongMmkv("last_time_full_charged", System.currentTimeMillis());
                        SPHelper.getInstance().putLongMmkv("last_time_full_charged_for_record", System.currentTimeMillis());
                        fullChargeHandled = true;
                        // Trickle charge countdown after reaching 100%
                        if (chargeCountDownTimer == null && SPHelper.getInstance().getLong("charge_count_down", TimeUnit.MINUTES.toMillis(10)) != -1) {
                            // The stored countdown defaults to 10 minutes, is overwritten each
                            // minute with the time left, and is set to -1 on finish, which blocks
                            // a new timer until a level below 100 resets it. Minutes are
                            // truncated: 9 min 30 s left gives 9.
                            chargeCountDownTimer = new CountDownTimer(SPHelper.getInstance().getLong("charge_count_down", TimeUnit.MINUTES.toMillis(10)), TimeUnit.MINUTES.toMillis(1)) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    SPHelper.getInstance().putLongMmkv("charge_count_down", millisUntilFinished);
                                    batteryModel.setTrickleMinutes((int) (millisUntilFinished / TimeUnit.MINUTES.toMillis(1)));
                                    RxBus.getInstance().post(new TrickleCommand(batteryModel.getTrickleMinutes()));
                                }

                                @Override
                                public void onFinish() {
                                    batteryModel.setTrickleMinutes(0);
                                    SPHelper.getInstance().putLongMmkv("charge_count_down", -1);
                                    RxBus.getInstance().post(new TrickleCommand(batteryModel.getTrickleMinutes()));
                                }
                            };
                            chargeCountDownTimer.start();
                        }
                    }
                } else {
                    // Any level below 100 restores the 10-minute countdown and stops a running
                    // timer, so the next full charge starts a fresh one.
                    SPHelper.getInstance().putLongMmkv("charge_count_down", TimeUnit.MINUTES.toMillis(10));
                    fullChargeHandled = false;
                    if (chargeCountDownTimer != null) {
                        chargeCountDownTimer.cancel();
                        chargeCountDownTimer = null;
                    }
                }
                // 充电状况
                try {
                    // A failing lookup is caught so the rest of the model still updates.
                    int statusText = CommonUtils.getHealthStringRes(health);
                    batteryModel.setHealth(context.getString(statusText));
                    batteryModel.setHealth(context.getString(statusText));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                batteryModel.setCharging(charging);
                // 当前电量
                batteryModel.setLevel(level);
                // 电池类型
                batteryModel.setTechnology(technology);
                // Voltage arrives in millivolts and temperature in tenths of a degree Celsius:
                // 4123 gives "4.1" and 312 gives "31.2".
                DecimalFormat df = new DecimalFormat("0.0");
                // 电压
                batteryModel.setVoltage(df.format(voltage / 1000f));
                // 温度
                batteryModel.setTemperature(df.format(temperature / 10f));
                // The charge current is a fixed figure chosen by plug type, not a measured value.
                int batteryCapacity = isPlugged ? 1200 : 700;
                batteryModel.setChargeCurrent(batteryCapacity);

                // Posted as a sticky event carrying the shared model instance.
                RxBus.getInstance().postSticky(new BatteryReceiveCommand(batteryModel));
            }

            // True when less than one minute has passed since lastUpdateTime, so the block below
            // also runs within a minute of its previous run even with nothing changed.
            if (System.currentTimeMillis() - lastUpdateTime < TimeUnit.MINUTES.toMillis(1))
                updateTimeChanged = true;

            if (level != lastLevel || charging != lastCharging || updateTimeChanged) {
                lastUpdateTime = System.currentTimeMillis();
                if (lastChargingState == null) lastChargingState = charging;
                // Before the first notification this passes only when charging changed and is now
                // true; once notified is set, every pass gets through. wasCharging is true here if
                // the device charges now or did on the previous call.
                if ((notified || lastChargingState != charging) && (notified || charging)) {
                    if (wasCharging) {
                        if (!DeviceUtils.isNotificationDisabled()) {
                            NewNotificationManager.INSTANCE.showBatteryNotification(
                                    charging,
                                    level,
                                    batteryModel.getChargeCurrent(),
                                    batteryModel.getTrickleMinutes(),
                                    context);
                        }
                        // Set even when notifications are disabled, so enabling them later needs
                        // no new charging transition.
                        notified = true;
                    }
                }
                lastChargingState = charging;
            }
            // Written last, so the next call compares against this broadcast's values.
            wasCharging = charging;
            lastLevel = level;
            lastCharging = charging;
            // Temperature goes to PhoneStatusManager only for ACTION_BATTERY_CHANGED intents.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                PhoneStatusManager.INSTANCE.setBatteryTemperature(temperature);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
