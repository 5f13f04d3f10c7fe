package com.pelrivik.android.base.utils;

/**
 * Tells a repeat within 500 ms of the previous call.
 */
public class FastDoubleClickUtil {
    private static long lastTime = 0;

    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastTime;
        if (delta > 0 && delta < 500) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
