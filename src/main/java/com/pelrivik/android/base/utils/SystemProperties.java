package com.pelrivik.android.base.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {
    /**
     * Resolved once by reflection when the class loads. If the class or get(String) cannot be
     * found, this is null and get always returns the default.
     */
    private static final Method getMethodRef = findGetter(loadClass("android.os.SystemProperties"));

    /**
     * Tries Class.forName first, then the system class loader. Returns null if both fail.
     */
    private static Class<?> loadClass(String name) {
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz == null)
                throw new ClassNotFoundException();
            return clazz;
        } catch (ClassNotFoundException e) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(name);
            } catch (ClassNotFoundException e1) {
                return null;
            }
        }
    }

    /**
     * Get the value for the given key. Result is:
     * <ul>
     * <li> {@code defValue} - if the getter is unavailable or the call fails</li>
     * <li> {@code defValue} - when a property has an empty value after trimming</li>
     * <li> the trimmed property value otherwise</li>
     * </ul>
     */
    public static String get(String key, String defValue) {
        if (getMethodRef != null)
            try {
                // The target is a static method, so the receiver is null. Any exception, including
                // a failed cast, falls through to the default.
                String value = (String) getMethodRef.invoke(null, key);
                return orDefault(getNonEmpty(value), defValue);
            }
            catch (Exception ignored) {}

        return defValue;
    }

    /**
     * Whitespace-only values become null, so "  " yields the default.
     */
    private static String getNonEmpty(String value) {
        value = trim(value);
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static Method findGetter(Class<?> systemPropertiesClass) {
        if (systemPropertiesClass == null)
            return null;

        try {
            return systemPropertiesClass.getMethod("get", String.class);
        }
        catch (Exception e) {
            return null;
        }
    }

    private static String trim(String str) {
        return (str == null) ? null : str.trim();
    }

    private static String orDefault(String value, String defValue) {
        if (value == null)
            return defValue;
        else
            return value;
    }
}
