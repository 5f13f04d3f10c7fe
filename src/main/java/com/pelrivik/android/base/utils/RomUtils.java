package com.pelrivik.android.base.utils;

/**
 * Checks of the device's ROM.
 */
public class RomUtils {
    /** The system property's value, or null when it is not set. */
    public static String getSystemProperty(String key) {
        return SystemProperties.get(key, null);
    }

    /** ROMs with their own permission for reading the installed-app list (MIUI). */
    public static boolean needsAppListPermission() {
        return DeviceUtils.isMiui();
    }

    /** ROMs whose background-pop permission can be read (MIUI). */
    public static boolean canDetectBackgroundPop() {
        return DeviceUtils.isDateCheckedRom();
    }

    public static boolean needsPopUpPermission() {
        return DeviceUtils.isPopupCheckedRom();
    }

    public static boolean needsBackgroundStartPermission() {
        return DeviceUtils.isMiui() || DeviceUtils.isVivo();
    }
}
