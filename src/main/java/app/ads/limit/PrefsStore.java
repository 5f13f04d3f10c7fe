/*
 * Reads and writes int and long values in one private SharedPreferences file for subclasses such
 * as ShowLimiter. Writes use commit, which blocks until the value is stored and returns whether it
 * succeeded.
 */
package app.ads.limit;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public SharedPreferences getPrefs(Context context) {
        // Every key from every caller shares this one file name.
        return context.getSharedPreferences("__toollib_ticker_updatetime",
                Context.MODE_PRIVATE);
    }

    public boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public int getInt(Context context, String key, int defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defValue);
    }

    public boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
