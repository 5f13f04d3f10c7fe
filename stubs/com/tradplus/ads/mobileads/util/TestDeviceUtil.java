/*
 * Keeps one in-memory test-device switch.
 */
package com.tradplus.ads.mobileads.util;

/**
 * Stand-in for the TradPlus ads SDK: test-device switch.
 */
public class TestDeviceUtil {
    private static final TestDeviceUtil INSTANCE = new TestDeviceUtil();
    private boolean needTestDevice;

    public static TestDeviceUtil getInstance() {
        return INSTANCE;
    }

    public void setNeedTestDevice(boolean need) {
        needTestDevice = need;
    }

    public boolean isNeedTestDevice() {
        return needTestDevice;
    }
}
