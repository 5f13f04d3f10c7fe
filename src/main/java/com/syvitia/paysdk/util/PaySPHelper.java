/*
 * Single shared wrapper over the app's default SharedPreferences. PayEnvironment.init supplies the
 * context. Every accessor first calls ensureInitialized, which can also create the preferences
 * lazily from the stored static context. One editor is reused for all writes.
 */
package com.syvitia.paysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * 统一管理SP
 */
public class PaySPHelper {

    private static final PaySPHelper INSTANCE = new PaySPHelper();

    /**
     * Static, so ensureInitialized can still reach the context that init stored.
     */
    private static Context context;

    public static PaySPHelper getInstance() {
        return INSTANCE;
    }

    protected SharedPreferences prefs;
    /**
     * Created once and reused by putInt and remove.
     */
    protected SharedPreferences.Editor editor;

    public void init(Context context) {
        PaySPHelper.context = context;
        initPrefs(PaySPHelper.context);
    }

    private void initPrefs(Context context) {
        // Runs only once: later init calls keep the first preferences.
        if (prefs == null && context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Log.d("1", "sp第一次初始化:" + prefs.getAll());
            editor = prefs.edit();
            int size = prefs.getAll().size();
        }
    }

    /**
     * If no context was ever stored, the exception from getDefaultSharedPreferences is caught and
     * printed, and prefs stays null.
     */
    protected void ensureInitialized() {
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                editor = prefs.edit();
                int size = prefs.getAll().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, unlike getInt and remove.
     */
    public void putInt(String key, int value) {
        ensureInitialized();
        editor.putInt(key, value);
        // apply() writes to disk asynchronously, while remove uses commit(), which blocks until
        // the write finishes.
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        // Locks on the singleton, so the read cannot interleave with remove.
        synchronized (this) {
            ensureInitialized();
            int value = prefs.getInt(key, defValue);
            return value;
        }
    }

    public void remove(String k) {
        synchronized (this) {
            ensureInitialized();
            editor.remove(k);
            // Synchronous write, so the key is gone on disk before remove returns.
            editor.commit();
        }
    }
}
