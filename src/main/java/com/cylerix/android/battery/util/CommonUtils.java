/*
 * Helpers for the battery screens: formatting times and durations, mapping between mode numbers,
 * mode names and health strings, reading battery capacity, and applying power-saving modes. A mode
 * is applied by writing system settings and switching the radios and ringer. applyBatteryMode
 * stores the chosen mode, runs the private setters for it (mode 3 takes its values from
 * getModeSettings), then shows a toast naming the mode. getModeSettings returns a saved ModeModel
 * or builds one from the device's current settings. The numbers 0 to 3 mean the same modes in
 * applyBatteryMode, getModeFromName and getModeName.
 */
package com.cylerix.android.battery.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.cylerix.android.battery.R;
import com.cylerix.android.battery.model.ModeModel;
import com.blankj.utilcode.util.ToastUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

    public static String formatDateTime(long time) {
        // Formats in the device's default time zone, so the same instant prints differently across
        // zones.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String formatDuration(long duration) {
        // Splits milliseconds into whole hours and leftover minutes and drops seconds: 5400000
        // gives "1h30m" and 59999 gives "0h0m".
        long remainRawSeconds = duration;
        String hours = remainRawSeconds / (60 * 60 * 1000) + "h";
        String minutes = remainRawSeconds % (1000 * 60 * 60) / (1000 * 60) + "m";
        return hours + minutes;
    }

    public static String toMinutesString(long duration) {
        // Truncates to whole minutes: 119999 ms gives "1".
        return String.valueOf((int) (duration / 1000 / 60));
    }

    private static void setBrightnessMode(int mode, Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    private static void setSoundEffects(int enable, Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, enable);
    }

    private static void setHapticFeedback(int enable, Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, enable);
    }

    /**
     * Takes seconds; the setting is stored in milliseconds, so 30 becomes 30000.
     */
    private static void setScreenOffTimeout(int sec, Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, sec * 1000);
    }

    /**
     * false selects vibrate, not silent; any exception from setRingerMode is swallowed so the
     * toast in applyBatteryMode still shows.
     */
    private static void setRingerMode(boolean status, Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                if (status) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } else {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }
            } catch (Exception e) {
            }
        }
    }

    private static void setWifi(Context context, boolean status) {
        // Gets WifiManager through the application context.
        WifiManager wifimanager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifimanager.setWifiEnabled(status);
    }

    private static void setBluetooth(Context context, boolean status) {
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // Does nothing when the Bluetooth service is unavailable.
        if (bluetoothManager != null) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (status) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    /**
     * applyBatteryMode sets manual brightness mode before calling this in every mode.
     */
    private static void setBrightness(int brightness, Context context) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static void applyBatteryMode(int mode, Context context) {
        // The mode is stored before any setting is written, so it stays saved even if a write
        // fails.
        SPHelper.getInstance().storeInt("battery_mode", mode);
        SPHelper.getInstance().putBooleanMmkv("is_first_set_mode", false);
        // Settings.System writes throw without write-settings permission; the catch then also
        // skips the toast. Modes 1 and 2 apply the same values, mode 0 leaves Wi-Fi as it is, and
        // any other number writes nothing but still shows the toast with the fallback name.
        try {
            if (mode == 0) {
                setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, context);
                setScreenOffTimeout(30, context);
                setBrightness(128, context);
                setBluetooth(context, false);
                setSoundEffects(0, context);
                setHapticFeedback(0, context);
                setRingerMode(true, context);
            } else if (mode == 1) {
                setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, context);
                setScreenOffTimeout(30, context);
                setBrightness(77, context);
                setWifi(context, false);
                setBluetooth(context, false);
                setSoundEffects(0, context);
                setHapticFeedback(0, context);
                setRingerMode(true, context);
            } else if (mode == 2) {
                setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, context);
                setScreenOffTimeout(30, context);
                setBrightness(77, context);
                setWifi(context, false);
                setBluetooth(context, false);
                setSoundEffects(0, context);
                setHapticFeedback(0, context);
                setRingerMode(true, context);
            } else if (mode == 3) {
                // Sleep is kept in milliseconds and converted to whole seconds for
                // setScreenOffTimeout, so 45500 is written back as 45000.
                ModeModel myMode = CommonUtils.getModeSettings(context);
                setBrightnessMode(
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                        context);
                setBrightness(myMode.getLight(), context);
                setScreenOffTimeout(myMode.getSleep() / 1000, context);
                setWifi(context, myMode.isWifi());
                setBluetooth(context, myMode.isBluetooth());
                setHapticFeedback(myMode.isTouchVibrate() ? 1 : 0, context);
                setSoundEffects(myMode.isTouchVoice() ? 1 : 0, context);
                setRingerMode(myMode.isVoice(), context);
            }
            ToastUtils.showShort(context.getString(R.string.BatteryProtection_Change1, getModeName(mode)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTimingJobId(String tag) {
        // Unknown tags give 0; a null tag throws.
        if (tag.equals("battery_timing")) {
            return 10001;
        } else if (tag.equals("battery_timing_inner")) {
            return 10002;
        } else if (tag.equals("battery_timing_recovery")) {
            return 10003;
        }
        return 0;
    }

    public static int getModeFromName(String mode) {
        // Compares against localized strings, so the name must come from the same resources; any
        // unmatched name, including the bed mode name, maps to 2, so
        // getModeFromName(getModeName(m)) returns m for 0 to 3.
        if (mode.equals(BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_Smart))) {
            return 0;
        } else if (mode.equals(BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_Long_Standby))) {
            return 1;
        } else if (mode.equals(BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_MyMode))) {
            return 3;
        } else {
            return 2;
        }
    }

    public static String getModeName(int mode) {
        // Every value other than 0, 1 and 3 gets the bed mode name.
        if (mode == 0) {
            return BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_Smart);
        } else if (mode == 1) {
            return BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_Long_Standby);
        } else if (mode == 3) {
            return BaseApp.getInstance().getContext().getString(R.string.BatteryProtection_Mode_MyMode);
        } else {
            return BaseApp.getInstance().getContext().getString(R.string.PowerSaving_Bed_Mode);
        }
    }

    public static String getRemainTimeText(long batteryMaxTIme, Context context) {
        // Takes milliseconds: 5400000 gives hour 1 and minute 30 in the hours format, under one
        // minute gives an empty string, and 2700000 gives the minutes format with 45.
        long hour = batteryMaxTIme / (60 * 60 * 1000);
        long minute = (batteryMaxTIme - hour * (60 * 60 * 1000)) / (60 * 1000);
        if (hour > 0) {
            return context.getResources().getString(R.string.PowerSaving_Estimate_Remain_Time, hour, minute);
        } else if (hour == 0 && minute == 0) {
            return "";
        } else {
            long minutes = batteryMaxTIme / (60 * 1000);
            return context.getResources().getString(R.string.BatteryProtection_Home_Remaining_Time, minutes);
        }
    }

    public static String getRemainTimeTextMinutes(int batteryMaxTIme, Context context) {
        // Takes minutes, not milliseconds, and has no empty case: 135 gives 2 and 15, 45 gives the
        // minutes format with 45, and 0 gives it with 0.
        int hour = (int) ((float) batteryMaxTIme / 60.0f);
        int minute = (int) (batteryMaxTIme % 60);
        if (hour > 0) {
            return context.getResources().getString(R.string.PowerSaving_Estimate_Remain_Time, hour, minute);
        } else {
            return context.getResources().getString(R.string.BatteryProtection_Home_Remaining_Time, minute);
        }
    }

    private static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A missing adapter counts as disabled.
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    private static boolean isWifiEnabled(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reports true when the Wi-Fi service is unavailable.
        if (wifimanager != null) {
            return wifimanager.isWifiEnabled();
        }
        return true;
    }

    private static int getRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Falls back to normal when the audio service is unavailable.
        if (audioManager != null) {
            return audioManager.getRingerMode();
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }

    public static ModeModel getModeSettings(Context context) {
        // A model saved under battery_mode_mine wins; otherwise one is built from the device's
        // current settings.
        ModeModel modeSetting = SPHelper.getInstance().getObject("battery_mode_mine", ModeModel.class);
        if (modeSetting != null) return modeSetting;
        ModeModel model = new ModeModel();
        // If one of these three reads throws, the reads after it are skipped and keep ModeModel's
        // defaults.
        try {
            model.setLightType(Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE));
            model.setLight(Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS));
            model.setSleep(Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        model.setAutoSyn(true);
        // Vibrate is true in both branches; voice follows whether the ringer is normal.
        if (getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL) {
            model.setVoice(true);
            model.setVibrate(true);
        } else {
            model.setVoice(false);
            model.setVibrate(true);
        }
        // Touch sounds and haptics count as on when the setting is absent.
        model.setTouchVoice(Settings.System.getInt(context.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 1) == 1);
        model.setTouchVibrate(Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1);
        model.setWifi(isWifiEnabled(context));
        model.setBluetooth(isBluetoothEnabled(context));
        return model;
    }


    /**
     * Quotient by 60, paired with getSecondsRemainder: 135 gives 2 here and 15 there.
     */
    public static int getMinutes(int batteryMaxTIme) {
        return ((int) (batteryMaxTIme / 60.0f));
    }

    public static int getSecondsRemainder(int batteryMaxTIme) {
        return (int) (batteryMaxTIme % 60);
    }

    public static double getUserCapacity(Context context) {
        // A nonzero user_capacity wins; otherwise PowerProfile is asked for its capacity by
        // reflection.
        double ret = SPHelper.getInstance().getInt("user_capacity", 0);
        if (ret != 0) return ret;
        Object mPowerProfile_ = null;
        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the constructor failed the instance is null, the invoke throws, and 3000 is returned.
        try {
            return (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile_, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 3000;
    }

    public static String twoDigits(int n) {
        // Pads single digits only: 7 gives "07", 12 gives "12", and -3 stays "-3".
        return n >= 0 && n < 10 ? "0" + n : String.valueOf(n);
    }

    public static int getHealthStringRes(int health) {
        try {
        int statusText;
        // COLD maps to the good string and any unlisted code to the unknown string.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                statusText = R.string.ChargeProtection_Good;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                statusText = R.string.ChargeProtection_Overheat;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                statusText = R.string.ChargeProtection_Overvoltage;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                statusText = R.string.ChargeProtection_Damage;
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                statusText = R.string.ChargeProtection_Good;
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
            default:
                statusText = R.string.ChargeProtection_Unknow;
        }
        return statusText;
        } catch (Exception e) {
            return R.string.ChargeProtection_Unknow;
        }
    }
}
