/*
 * Reads and writes long, String and int values in a single named SharedPreferences file, so every
 * caller in the package shares one store. Writes use apply(), which updates the in-memory values
 * at once and saves to disk in the background, so a read right after a save already sees the new
 * value.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ADSharedPref {
    /**
     * The file is looked up again on every call; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("AD-PREFERENCESNEW", 0);
    }

    public static void saveLong(final Context context, final String sharedPrefKey, final long longVal) {
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putLong(sharedPrefKey, longVal);
        edit.apply();
    }

    public static long loadLong(final Context context, final String sharedPrefKey, final long defaultValue) {
        return getPreferences(context).getLong(sharedPrefKey, defaultValue);
    }


    public static String loadString(final Context context, final String sharedPrefKey, final String defaultValue) {
        return getPreferences(context).getString(sharedPrefKey, defaultValue);
    }

    public static void saveString(final Context context, final String sharedPrefKey, final String stringVal) {
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putString(sharedPrefKey, stringVal);
        edit.apply();
    }


    /**
     * The int from getInt is boxed on return, and callers that take an int unbox it again.
     */
    public static Integer loadInt(final Context context, final String sharedPrefKey, final int defaultValue) {
        return getPreferences(context).getInt(sharedPrefKey, defaultValue);
    }

    public static void saveInt(final Context context, final String sharedPrefKey, final int intVal) {
        final SharedPreferences.Editor edit = getPreferences(context).edit();
        edit.putInt(sharedPrefKey, intVal);
        edit.apply();
    }

}
