package com.syvitia.android.gamecenter.utils;

import android.content.Context;

/**
 * The game center's former preferences file; GameCenter.getSharedString moves its values into
 * GCSharedPref.
 */
public class OldSharedPref {
    private static final String NAME = "game_center";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
