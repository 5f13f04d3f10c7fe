package com.syvitia.common;

/** Build switches of the ad and statistics libraries; DEBUG turns on their verbose logs. */
public class BuildCfg {
    public static boolean DEBUG = false;
}
