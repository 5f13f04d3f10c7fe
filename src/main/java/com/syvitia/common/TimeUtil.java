package com.syvitia.common;

/**
 * Library clock in whole seconds (the ticket web client's open-once window, the app lock's
 * hot-app refresh).
 */
public class TimeUtil {

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long now() {
        return currentTimeSeconds();
    }
}
