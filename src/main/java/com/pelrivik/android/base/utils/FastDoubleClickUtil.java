package com.pelrivik.android.base.utils;

/**
 * True for a call 1 to 499 ms after the last call that returned false.
 */
public class FastDoubleClickUtil {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (interval > 0 && interval < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
