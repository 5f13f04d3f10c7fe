package com.syvitia.android.ad.common;

/** Debug switch of the ad library (logs request bodies). */
public class ADLibUtils {
    public static boolean isDebug = false;
}
