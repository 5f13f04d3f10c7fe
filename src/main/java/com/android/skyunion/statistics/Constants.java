/*
 * Shared global switches for test and debug modes, plus a default timeout of 10 seconds (10000
 * ms).
 */
package com.android.skyunion.statistics;

import java.util.concurrent.TimeUnit;

public class Constants {
    public static boolean enableTest = false;

    public static boolean enableDebug = false;
    /**
     * 默认的超时时间
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10L);

}
