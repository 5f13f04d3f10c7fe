package com.pelrivik.android.base.utils;

/**
 * Bit flags packed in one int.
 */
public class TypeUtil {

    /** True when every bit of flag is set in status. */
    public static boolean hasFlag(int status, int flag) {
        return (status & flag) == flag;
    }

    /** status with the bits of flag set (enable) or cleared. */
    public static int setFlag(int status, int flag, boolean enable) {
        return enable ? (status | flag) : (status & ~flag);
    }
}
