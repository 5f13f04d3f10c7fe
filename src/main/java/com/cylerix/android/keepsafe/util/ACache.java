/*
 * Stores each entry in a private SharedPreferences file as "expiry|value", with the expiry in
 * epoch milliseconds or -1 for no limit. getAsString splits at the first bar, so values may
 * contain bars themselves, and it deletes and hides an entry once its time has passed.
 */
package com.cylerix.android.keepsafe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value cache whose entries can expire: put(key, value, seconds) keeps the value for that
 * many seconds; an expired entry reads as null and is removed.
 */
public class ACache {
    private static ACache instance;
    private final SharedPreferences prefs;

    private ACache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ACache", Context.MODE_PRIVATE);
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, "-1|" + value).apply();
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // E.g. 60 seconds put at time T stores T + 60000; the 1000L keeps the product in long
        // arithmetic.
        long expiresAt = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        prefs.edit().putString(key, expiresAt + "|" + value).apply();
    }

    public String getAsString(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) return null;
        int split = stored.indexOf('|');
        long expiresAt = Long.parseLong(stored.substring(0, split));
        // A negative expiry, the -1 written by put without seconds, never expires.
        if (expiresAt >= 0 && System.currentTimeMillis() > expiresAt) {
            remove(key);
            return null;
        }
        return stored.substring(split + 1);
    }

    public boolean remove(String key) {
        prefs.edit().remove(key).apply();
        return true;
    }
}
