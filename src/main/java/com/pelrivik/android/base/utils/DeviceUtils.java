/*
 * Answers device questions for the rest of the app: manufacturer and ROM family, ROM build date
 * and version numbers, screen state and size, RAM and internal storage, fingerprint hardware, and
 * the installed-app list. Every ROM-group and capability flag is built from manufacturerIs and a
 * few system properties. Changing one vendor test therefore changes every flag that combines it.
 * Methods without a Context argument reach the application context through the BaseApp singleton,
 * which must be set up before they are called.
 */
package com.pelrivik.android.base.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationManagerCompat;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.model.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息：厂商与 ROM 判断、内存与存储、屏幕、指纹等
 */
public class DeviceUtils {

    private static Context appContext() {
        return BaseApp.getInstance().getContext();
    }

    // ---------------- 厂商 / ROM ----------------

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuModel() {
        return Build.HARDWARE;
    }

    private static boolean manufacturerIs(String... names) {
        // Lower-casing with the English locale makes the match independent of the device language.
        // A null manufacturer becomes an empty string, which none of the non-empty names are found
        // in.
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        for (String name : names) {
            // This is a substring test, not equality, so "HUAWEI" and "HONOR" both match isHuawei,
            // as would any manufacturer string that contains either word.
            if (m.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        return manufacturerIs("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return manufacturerIs("xiaomi");
    }

    public static boolean isMiui() {
        // A device made by another manufacturer still counts as MIUI when the
        // ro.miui.ui.version.name property reads non-empty.
        return isXiaomi() || !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name", ""));
    }

    public static boolean isOppo() {
        return manufacturerIs("oppo");
    }

    public static boolean isVivo() {
        return manufacturerIs("vivo");
    }

    public static boolean isSamsung() {
        return manufacturerIs("samsung");
    }

    /**
     * Build time of the ROM in seconds since 1970 (ro.build.date.utc), 0 when unknown.
     */
    public static long getRomBuildTime() {
        try {
            // The value is trimmed before parsing so surrounding whitespace is accepted. Any
            // non-numeric value gives 0.
            return Long.parseLong(SystemProperties.get("ro.build.date.utc", "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }


    /**
     * EMUI version as a number, e.g. "EmotionUI_3.1" gives 3.1; 0 when absent.
     */
    public static double getRomVersion() {
        // Example: "EmotionUI_10.1.0" is cut after the underscore to "10.1.0". Digits and the
        // first dot are kept, and the second dot ends the scan, giving 10.1. Without an underscore
        // the whole string is scanned, so a leading letter stops it at once and gives 0.
        String v = SystemProperties.get("ro.build.version.emui", "");
        int i = v.indexOf('_');
        if (i >= 0) {
            v = v.substring(i + 1);
        }
        StringBuilder sb = new StringBuilder();
        int dots = 0;
        for (char c : v.toCharArray()) {
            if (Character.isDigit(c)) {
                sb.append(c);
            } else if (c == '.' && dots++ == 0) {
                sb.append(c);
            } else {
                break;
            }
        }
        try {
            // An empty builder means no leading digits were found. A lone "." fails to parse and
            // also gives 0, while "3." parses as 3.0.
            return sb.length() == 0 ? 0 : Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * MIUI version number (ro.miui.ui.version.code); 0 when absent.
     */
    public static float getMiuiVersionCode() {
        try {
            // This follows the same pattern as getRomBuildTime: the value is trimmed, and a
            // non-numeric value gives 0.
            return Float.parseFloat(SystemProperties.get("ro.miui.ui.version.code", "0").trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** ROM whose background-pop permission is judged by its build date (MIUI). */
    public static boolean isDateCheckedRom() {
        return isMiui();
    }

    /** ROM whose permissions are judged by its EMUI version (Huawei). */
    public static boolean isVersionCheckedRom() {
        return isHuawei();
    }

    /**
     * The overlay guide uses the same Huawei/Honor test as isVersionCheckedRom.
     */
    public static boolean isOverlayGuideRom() {
        return isHuawei();
    }

    /**
     * isSelfStartRom, isAutoStartGuideRom and isPopupCheckedRom each repeat the MIUI, OPPO or vivo
     * test separately. Editing one changes only that feature.
     */
    public static boolean isSelfStartRom() {
        return isMiui() || isOppo() || isVivo();
    }

    public static boolean isAutoStartGuideRom() {
        return isMiui() || isOppo() || isVivo();
    }

    public static boolean isPopupCheckedRom() {
        return isMiui() || isOppo() || isVivo();
    }

    public static boolean isVendorRom() {
        return isHuawei() || isMiui();
    }

    public static boolean isCustomRom() {
        return isOppo() || isVivo();
    }

    public static boolean isModifiedRom() {
        return isSamsung();
    }


    public static boolean isSpecialRom() {
        // True for Huawei/Honor, MIUI, OPPO, vivo or Samsung. This is the condition
        // supportsLegacyBackgroundCheck applies below API 26.
        return isCustomRom() || isVendorRom() || isModifiedRom();
    }







    /** Background-process check through the usage-stats permission (API 26+). */
    public static boolean supportsBackgroundCheck() {
        // API 26 is Android 8.0. At most one of this and supportsLegacyBackgroundCheck is true on
        // a device, and neither is true below API 26 on a ROM outside isSpecialRom.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Background-process check on the vendor ROMs before API 26. */
    public static boolean supportsLegacyBackgroundCheck() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isSpecialRom();
    }

    /** Badge count through the notification field only MIUI has. */
    public static boolean supportsMessageCount() {
        return isMiui();
    }

    // ---------------- 应用 ----------------

    public static boolean isAdbEnabled() {
        // Reads the global ADB switch. A missing setting falls back to 0 and reads as off.
        return Settings.Global.getInt(appContext().getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }


    public static String getDeviceId() {
        return getDeviceId(appContext());
    }

    public static String getDeviceId(Context context) {
        try {
            // Returns ANDROID_ID. A null value or any exception becomes an empty string, so
            // callers never receive null.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 asks only whether the package exists. NameNotFoundException means it is not
            // installed; any other exception propagates.
            appContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityExists(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        // resolveActivity returns null when no activity is declared under that package and class
        // name.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * No system API reports auto-start, so the flag the user confirmed is read.
     */
    public static boolean isAutoStartEnabled() {
        // Only the stored flag is read, with false passed as the fallback, so the answer stays
        // false until the user has confirmed.
        return SPHelper.getInstance().checkFlag("background_auto_start_is_allowed", false);
    }

    public static void openAutoStartSettings() {
        Context context = appContext();
        try {
            // Opens this app's standard details page in Settings, not a vendor-specific auto-start
            // screen. NEW_TASK is needed because the application context is not an Activity.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotificationDisabled() {
        return !NotificationManagerCompat.from(appContext()).areNotificationsEnabled();
    }

    public static File createFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // If creating the directory or the file fails, the IOException is printed and the File
            // object is still returned. Callers cannot assume the file exists on disk.
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    // ---------------- 屏幕 ----------------

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the device is awake and ready for input. A missing
        // PowerManager counts as screen off.
        return pm != null && pm.isInteractive();
    }

    public static boolean isScreenOff() {
        return !isScreenOn(appContext());
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard is showing. A missing KeyguardManager counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }



    /** "width*height" in pixels. */
    public static String getScreen() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Reads the system display metrics, for example "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getDpi() {
        return String.valueOf(Resources.getSystem().getDisplayMetrics().densityDpi);
    }

    public static int dp2px(float dp) {
        // Rounds to the nearest pixel in the same way as BitmapUtils.dp2px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }


    // ---------------- 内存 / 存储 ----------------

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // When the ActivityManager is missing, the MemoryInfo keeps its default zeros, so total
        // and free RAM read 0.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Total RAM in bytes. */
    public static long getTotalRam() {
        return memoryInfo(appContext()).totalMem;
    }

    /** Free RAM in bytes. */
    public static long getFreeRam(Context context) {
        return memoryInfo(context).availMem;
    }

    /** Total RAM in GB with one decimal, e.g. "3.7GB". */
    public static String getRam() {
        // Divides by 1024^3: 4,000,000,000 bytes gives 3.725, printed as "3.7GB". The English
        // locale keeps the decimal point as a dot.
        return String.format(Locale.ENGLISH, "%.1fGB", getTotalRam() / (1024.0 * 1024 * 1024));
    }





    /** Internal storage size in bytes. */
    public static long getTotalStorageSize() {
        // Measures the data partition, where app-internal storage lives.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }

    /** Free internal storage in bytes. */
    public static long getAvailableStorageSize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // getAvailableBytes counts only the space available to apps, which can be smaller than the
        // total free space. The context argument plays no part in the result.
        return stat.getAvailableBytes();
    }

    public static double getTotalStorageGb() {
        // Binary gigabytes: 64,000,000,000 bytes gives about 59.6.
        return getTotalStorageSize() / (1024.0 * 1024 * 1024);
    }

    public static double getAvailableStorageGb(Context context) {
        return getAvailableStorageSize(context) / (1024.0 * 1024 * 1024);
    }

    // ---------------- 指纹 ----------------

    private static FingerprintManager fingerprintManager() {
        // FingerprintManager exists only from API 23. Earlier versions get null here, and the
        // checks below report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) appContext().getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** The device has a fingerprint sensor. */
    public static boolean isFingerprintSupported() {
        // Any exception from the manager, such as one for a missing fingerprint permission, is
        // treated as no sensor.
        try {
            FingerprintManager fm = fingerprintManager();
            return fm != null && fm.isHardwareDetected();
        } catch (Exception e) {
            return false;
        }
    }

    /** A sensor is present and at least one fingerprint is enrolled. */
    public static boolean isFingerprintAvailable() {
        try {
            FingerprintManager fm = fingerprintManager();
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFingerprintUnsupported() {
        // True when there is no sensor, when the API level is below 23, or when no finger is
        // enrolled, not only when the hardware is absent.
        return !isFingerprintAvailable();
    }

    /**
     * Installed apps for the junk scan, keyed "install_app_key" (every installed app but this one)
     * and "no_system_app_key" (those of them that are not system apps).
     */
    public static ArrayMap<String, List<AppInfo>> getAppInfoMap(Context context) {
        ArrayMap<String, List<AppInfo>> map = new ArrayMap<>();
        List<AppInfo> installed = new ArrayList<>();
        List<AppInfo> noSystem = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Flags 0 returns basic ApplicationInfo for every installed app. This app's own package is
        // skipped.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(info.packageName);
            // The label is loaded from each package's resources, one lookup per app.
            appInfo.setName(String.valueOf(pm.getApplicationLabel(info)));
            appInfo.setApplicationInfo(info);
            installed.add(appInfo);
            // A clear FLAG_SYSTEM bit means a user-installed app. Updated system apps keep
            // FLAG_SYSTEM and stay out of the no-system list.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // The same AppInfo object sits in both lists, so a change made through one list
                // shows in the other.
                noSystem.add(appInfo);
            }
        }
        map.put("install_app_key", installed);
        map.put("no_system_app_key", noSystem);
        return map;
    }
}
