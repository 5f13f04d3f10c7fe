/*
 * Reads and writes string and boolean values in one private preferences file, game_center_pref,
 * which is separate from the older game_center file.
 */
package com.syvitia.android.gamecenter.utils;

import android.content.Context;

/**
 * The game center's own preferences file.
 */
public class GCSharedPref {
    private static final String NAME = "game_center_pref";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves asynchronously: a read right after already sees the new value in memory, but
        // a crash before the disk write may lose it.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
