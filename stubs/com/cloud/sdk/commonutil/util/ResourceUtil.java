package com.cloud.sdk.commonutil.util;

/** Stand-in for the HiSavana SDK's resource cache; there is nothing to release. */
public class ResourceUtil {
    public static void release() {
    }
}
