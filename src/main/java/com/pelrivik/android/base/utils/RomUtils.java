package com.pelrivik.android.base.utils;

/**
 * Checks of the device's ROM.
 */
public class RomUtils {
    /** The system property's value, or null when it is not set. */
    public static String getSystemProperty(String key) {
        return SystemProperties.get(key, null);
    }
}
