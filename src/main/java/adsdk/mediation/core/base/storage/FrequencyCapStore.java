/*
 * Reads and writes show-block end times in Prefs, one long per key built from a shared prefix plus
 * a comma-separated level and ids; a missing key reads as 0.
 */
package adsdk.mediation.core.base.storage;

import android.content.Context;

/**
 * Persisted show blocks of ShowFrequencyLimiter: for each level the time (in the limiter's
 * seconds) until which shows stay blocked; 0 when there is none.
 */
public class FrequencyCapStore {
    /**
     * For example, platform 3 with ad type 2 becomes key_ad_show_block_until,platform,3,type,2, a
     * different key from the platform-only key key_ad_show_block_until,platform,3.
     */
    private static final String PREFIX = "key_ad_show_block_until";

    public static long getGlobalBlockUntil(Context context) {
        return Prefs.getLong(context, PREFIX + ",global", 0L);
    }

    /**
     * Every setter goes through Prefs.putLong, so the value is visible to the next get at once
     * while the disk write happens in the background.
     */
    public static void setGlobalBlockUntil(Context context, long until) {
        Prefs.putLong(context, PREFIX + ",global", until);
    }

    public static long getAdTypeBlockUntil(Context context, int adType) {
        return Prefs.getLong(context, PREFIX + ",type," + adType, 0L);
    }

    public static void setAdTypeBlockUntil(Context context, int adType, long until) {
        Prefs.putLong(context, PREFIX + ",type," + adType, until);
    }

    public static long getInstanceBlockUntil(Context context, long instanceId) {
        return Prefs.getLong(context, PREFIX + ",instance," + instanceId, 0L);
    }

    public static void setInstanceBlockUntil(Context context, long instanceId, long until) {
        Prefs.putLong(context, PREFIX + ",instance," + instanceId, until);
    }

    public static long getPlatformBlockUntil(Context context, int platformId) {
        return Prefs.getLong(context, PREFIX + ",platform," + platformId, 0L);
    }

    public static void setPlatformBlockUntil(Context context, int platformId, long until) {
        Prefs.putLong(context, PREFIX + ",platform," + platformId, until);
    }

    public static long getPlatformAdTypeBlockUntil(Context context, int platformId, int adType) {
        return Prefs.getLong(context, PREFIX + ",platform," + platformId + ",type," + adType, 0L);
    }

    public static void setPlatformAdTypeBlockUntil(Context context, int platformId, int adType, long until) {
        Prefs.putLong(context, PREFIX + ",platform," + platformId + ",type," + adType, until);
    }
}
