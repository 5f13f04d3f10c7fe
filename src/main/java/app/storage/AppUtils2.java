/*
 * Device, ROM, memory and screen helpers. Most methods forward to DeviceUtils, and several answer
 * only whether the ROM is MIUI or vivo. The rest read RAM through ActivityManager, convert dp with
 * the system display density, and list launchable apps.
 */
package app.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.pelrivik.android.base.utils.DeviceUtils;

import app.base.AppContextHolder;

/**
 * Device and ROM checks, memory and screen sizes; vendor checks come from DeviceUtils.
 */
public class AppUtils2 {

    public static String getManufacturer() {
        return DeviceUtils.getManufacturer();
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    public static boolean isHuawei() {
        return DeviceUtils.isHuawei();
    }

    public static boolean isMiui() {
        return DeviceUtils.isMiui();
    }

    public static boolean isOppo() {
        return DeviceUtils.isOppo();
    }

    public static boolean isVivo() {
        return DeviceUtils.isVivo();
    }

    public static boolean isSamsung() {
        return DeviceUtils.isSamsung();
    }

    public static boolean isVendorRom() {
        return DeviceUtils.isVendorRom();
    }

    public static boolean isCustomRom() {
        return DeviceUtils.isCustomRom();
    }

    public static boolean isRestrictedRom() {
        // Answers with DeviceUtils.isModifiedRom, which is a different check from isCustomRom.
        return DeviceUtils.isModifiedRom();
    }

    public static boolean isAdbEnabled() {
        return DeviceUtils.isAdbEnabled();
    }

    public static boolean isScreenOn(Context context) {
        return DeviceUtils.isScreenOn(context);
    }

    /**
     * Build time of the ROM in seconds since 1970, 0 when unknown.
     */
    public static long getRomBuildTime() {
        return DeviceUtils.getRomBuildTime();
    }

    /** The background-start grant cannot be read back on MIUI. */
    public static boolean needsExtraPermission() {
        return DeviceUtils.isMiui();
    }

    /** The background-start grant cannot be read back on vivo. */
    public static boolean isBackgroundRestricted() {
        return DeviceUtils.isVivo();
    }

    /**
     * Like isBackgroundRestricted, isPopPushRestricted and isSecondaryFlagEnabled, this is true
     * exactly on vivo. needsExtraPermission and isFlagEnabled are true exactly on MIUI.
     */
    public static boolean isFloatRestricted() {
        return DeviceUtils.isVivo();
    }

    public static boolean isPopPushRestricted() {
        return DeviceUtils.isVivo();
    }

    public static boolean isFlagEnabled() {
        return DeviceUtils.isMiui();
    }

    public static boolean isSecondaryFlagEnabled() {
        return DeviceUtils.isVivo();
    }

    public static boolean isDebugMode() {
        // The catch also covers a null context from AppContextHolder: the call then throws and the
        // method returns false.
        try {
            Context context = AppContextHolder.getInstance().getContext();
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
        // 2.75, 1dp gives 3.25, which becomes 3; plain truncation would give 2. This uses the
        // system density, not a Context's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // An int argument rounds through dp2px, so dpToPx(1) gives 3 at density 2.75, while
        // dpToPx(1f) gives 2.75.
        return dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        // Reads the given context's metrics, unlike the dp helpers, which read
        // Resources.getSystem().
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String formatFileSize(long size) {
        // Example: 1536 bytes is divided once by 1024 to give 1.5 in unit index 1, so the result
        // is "1.5KB".
        return FileSizeFormatter.convertStorage(size);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager, info keeps its zero defaults. The RAM getters then return 0,
        // and getMemoryUsage returns 0 through its totalMem guard.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Free RAM in KB. */
    public static long getAvailableRam(Context context) {
        // Integer division drops the remainder, so 1536 bytes gives 1 KB. getAvailableMemory
        // computes the same value.
        return memoryInfo(context).availMem / 1024;
    }

    /** Free RAM in KB. */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem / 1024;
    }

    /** Used RAM as a percentage of the total. */
    public static double getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Example: total 4,000,000,000 and free 1,000,000,000 give 75.0. The zero check avoids
        // 0/0, which would yield NaN.
        return info.totalMem == 0 ? 0 : (info.totalMem - info.availMem) * 100.0 / info.totalMem;
    }

    /** The launchable apps other than this one, with label and application info. */
    public static java.util.List<com.pelrivik.android.base.model.AppInfo> getInstalledApps(Context context) {
        android.content.pm.PackageManager pm = context.getPackageManager();
        java.util.List<com.pelrivik.android.base.model.AppInfo> apps = new java.util.ArrayList<>();
        for (android.content.pm.ApplicationInfo ai : pm.getInstalledApplications(0)) {
            // Skips this app itself and any package without a launcher intent, such as
            // service-only packages.
            if (ai.packageName.equals(context.getPackageName()) || pm.getLaunchIntentForPackage(ai.packageName) == null) continue;
            com.pelrivik.android.base.model.AppInfo app = new com.pelrivik.android.base.model.AppInfo();
            app.setPackageName(ai.packageName);
            // loadLabel returns a CharSequence, so String.valueOf turns it into a plain String.
            app.setName(String.valueOf(ai.loadLabel(pm)));
            app.setApplicationInfo(ai);
            apps.add(app);
        }
        return apps;
    }
}
