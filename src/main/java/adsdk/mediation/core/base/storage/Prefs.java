/*
 * Thin wrappers over one SharedPreferences file, NAME, opened in private mode through the
 * application context; each getter takes a default and each setter saves with apply.
 */
package adsdk.mediation.core.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the ad SDK (limits, counters, revenue), kept in one private
 * SharedPreferences file.
 */
public class Prefs {
    public static final String NAME = "opt_ad_sdk_prefs";

    /**
     * Going through the application context means any Context, such as an Activity or a Service,
     * resolves to the same file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get here sees the value before it is saved; the write's outcome is not reported.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return getPreferences(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * A missing key gives the empty default rather than null; the three-argument form can still
     * return null if null is passed as def.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
