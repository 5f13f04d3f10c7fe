package com.pelrivik.android.base.utils;

/**
 * Like CommonUtil.isFastClick, with its own clock, so callers that only cache values do not
 * swallow the next user tap.
 * @return true when called again within 500 ms of the last call that returned false
 */
public class FastDoubleClickUtil {
    private static long lastTime = 0;

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long timeD = now - lastTime;
        if (timeD > 0 && timeD < 500) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
