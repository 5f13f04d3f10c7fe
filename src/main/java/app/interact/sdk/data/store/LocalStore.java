/*
 * Static wrappers over the private SharedPreferences file interact_store. Each call opens the file
 * by name from the given context, and writes use apply, so they return before the data reaches
 * disk.
 */
package app.interact.sdk.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The interact SDK's own preferences file.
 */
public class LocalStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("interact_store", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // A read right after apply still sees the new value, because apply updates the in-memory
        // map first.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
