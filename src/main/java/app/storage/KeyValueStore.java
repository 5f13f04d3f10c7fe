/*
 * Stores typed values (booleans, ints, longs, floats, strings and string sets) in MMKV, and routes
 * them to the default SharedPreferences once MMKV is marked as failed. The static flags and the
 * MMKV handle are shared by every instance. Calling initMmkv before getInstance lets the
 * constructor open the default MMKV; otherwise ensureMmkv opens it lazily on first use. Each
 * public get or put checks mmkvFailed and sends the call to an Mmkv helper or to a preferences
 * helper (Prefs, Commit or Apply). The Mmkv helpers fall back to preferences again when no handle
 * can be obtained. putObject and getObject always use preferences, holding Java-serialised objects
 * as Base64 strings.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelrivik.android.base.utils.L;
import com.tencent.mmkv.MMKV;

import app.base.AppContextHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Key-value store backed by MMKV, falling back to the default SharedPreferences.
 */
public class KeyValueStore {

    /**
     * Context that ensurePrefs prefers over the AppContextHolder context; only setContext assigns
     * it, and isPrefsMissing treats it as required.
     */
    public static Context appContext;

    /**
     * Shared default MMKV handle; it stays null until the constructor or ensureMmkv obtains it.
     */
    public static MMKV mmkv;
    /**
     * Set only after MMKV.initialize succeeds, so a successful initialisation is never repeated
     * and the constructor knows it may open the default instance.
     */
    public static boolean mmkvInitialized = false;
    /**
     * When true, every dispatching method uses SharedPreferences instead of MMKV. It is set by a
     * failed initialize or a failed defaultMMKV call, and cleared only by a successful initialize
     * in initMmkv.
     */
    public static boolean mmkvFailed = false;
    public static KeyValueStore instance;

    public SharedPreferences preferences;
    /**
     * One editor is kept and reused by every preferences write; commit or apply is called after
     * each change.
     */
    public SharedPreferences.Editor editor;

    /**
     * Initialises MMKV once.
     *
     * @return true if MMKV could not be initialised
     */
    public static boolean initMmkv(Context context) {
        // The result is the failure flag, not a success flag. A first successful call returns
        // false; later calls skip initialize and return whatever mmkvFailed currently holds.
        try {
            if (!mmkvInitialized) {
                String root = MMKV.initialize(context);
                L.log("mmkv root: " + root);
                mmkvInitialized = true;
                mmkvFailed = false;
            }
        } catch (Throwable t) {
            // Catching Throwable also covers Errors, not only Exceptions, so any initialisation
            // problem switches storage to preferences instead of ending the process.
            t.printStackTrace();
            mmkvInitialized = false;
            mmkvFailed = true;
        }
        return mmkvFailed;
    }

    /**
     * The default MMKV is opened only if initMmkv has already succeeded; otherwise mmkv stays null
     * until ensureMmkv runs.
     */
    public KeyValueStore() {
        try {
            if (mmkvInitialized) {
                mmkv = MMKV.defaultMMKV();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Double-checked locking: the unsynchronised check avoids the lock once the instance exists,
     * and the second check stops two threads from both creating one.
     */
    public static KeyValueStore getInstance() {
        if (instance == null) {
            synchronized (KeyValueStore.class) {
                if (instance == null) {
                    instance = new KeyValueStore();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only while appContext, preferences or editor is missing; once all three are set, later
     * contexts are ignored.
     */
    public void setContext(Context context) {
        if (isPrefsMissing()) {
            appContext = context;
            initPrefs(appContext);
        }
    }

    /**
     * Reads a boolean value.
     *
     * @param key          key
     * @param defaultValue value returned when nothing can be read
     * @return the stored value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Any exception from either path yields defaultValue. Both paths also write the default
        // when the key is absent.
        try {
            if (mmkvFailed) {
                return getBooleanPrefs(key, defaultValue);
            } else {
                return getBooleanMmkv(key, defaultValue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Stores a boolean value.
     *
     * @param key   key
     * @param value value
     */
    public void putBoolean(String key, boolean value) {
        if (mmkvFailed) {
            putBooleanApply(key, value);
        } else {
            putBooleanMmkv(key, value);
        }
    }

    /**
     * Removes a key from the preferences.
     *
     * @param key key
     */
    public synchronized void removeCommit(String key) {
        // Always uses preferences, whatever the MMKV state, and commit writes to disk
        // synchronously before returning.
        ensurePrefs();
        if (editor != null) {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Stores a string value in the preferences.
     *
     * @param key   key
     * @param value value
     */
    public synchronized void putStringCommit(String key, String value) {
        ensurePrefs();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Imports all entries from another SharedPreferences into MMKV.
     *
     * @param preferences another SharedPreferences
     */
    public void migrateFrom(SharedPreferences preferences) {
        // Runs even when mmkvFailed is set. Any exception from the import is printed and
        // swallowed, including one raised when no handle could be obtained, so the entries may
        // simply stay unmigrated.
        ensureMmkv();
        try {
            mmkv.importFromSharedPreferences(preferences);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On the preferences path this uses apply, an asynchronous write, whereas putStringMmkv falls
     * back to commit.
     */
    public void putString(String key, String value) {
        if (mmkvFailed) {
            putStringApply(key, value);
        } else {
            putStringMmkv(key, value);
        }
    }

    public String getString(String key, String defaultValue) {
        if (mmkvFailed) {
            return getStringPrefs(key, defaultValue);
        } else {
            return getStringMmkv(key, defaultValue);
        }
    }

    /**
     * apply updates memory at once and queues the disk write, so it does not block the caller.
     */
    public void putStringApply(String key, String value) {
        ensurePrefs();
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }

    public synchronized void putIntCommit(String key, int value) {
        ensurePrefs();
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * If the handle cannot be obtained, mmkvFailed is set, so every later dispatching call goes to
     * preferences.
     */
    public final void ensureMmkv() {
        if (mmkv == null) {
            try {
                mmkv = MMKV.defaultMMKV();
            } catch (Throwable t) {
                t.printStackTrace();
                mmkvFailed = true;
            }
        }
    }

    /**
     * There are two levels of fallback: the failure flag and a null handle both lead to a
     * synchronous commit. An exception from encode itself is only printed, and the value is not
     * written to preferences instead.
     */
    public void putBooleanMmkv(String key, boolean value) {
        try {
            if (mmkvFailed) {
                putBooleanCommit(key, value);
            } else {
                ensureMmkv();
                if (mmkv != null) {
                    try {
                        mmkv.encode(key, value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    putBooleanCommit(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void putInt(String key, int value) {
        if (mmkvFailed) {
            putIntApply(key, value);
        } else {
            putIntMmkv(key, value);
        }
    }

    /**
     * A missing key reads as 0 on both paths.
     */
    public int getInt(String key) {
        if (mmkvFailed) {
            return getIntPrefs(key, 0);
        } else {
            return getIntMmkvDefault(key);
        }
    }

    /**
     * Unlike putBooleanMmkv, nothing here catches an exception from encode, so it reaches the
     * caller.
     */
    public void putLong(String key, long value) {
        if (mmkvFailed) {
            putLongCommit(key, value);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, value);
            } else {
                putLongCommit(key, value);
            }
        }
    }

    public void removeKey(String key) {
        // This branch uses the shared editor directly and commits synchronously.
        if (mmkvFailed) {
            ensurePrefs();
            editor.remove(key);
            editor.commit();
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.removeValueForKey(key);
            } else {
                removeCommit(key);
            }
        }
    }

    public void putIntApply(String key, int value) {
        ensurePrefs();
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public long getLong(String key, long defaultValue) {
        if (mmkvFailed) {
            return getLongPrefs(key, defaultValue);
        } else {
            // The default is boxed to suit getLongMmkv, and the Long result is unboxed on return.
            return getLongMmkv(key, Long.valueOf(defaultValue));
        }
    }

    public int getIntWithDefault(String key, int defaultValue) {
        if (mmkvFailed) {
            return getIntPrefs(key, defaultValue);
        } else {
            return getIntMmkv(key, defaultValue);
        }
    }

    public synchronized void putBooleanCommit(String key, boolean value) {
        ensurePrefs();
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns this so that calls can be chained.
     */
    public KeyValueStore putStringSet(String key, Set<String> value) {
        if (mmkvFailed) {
            putStringSetCommit(key, value);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.putStringSet(key, value);
            } else {
                putStringSetCommit(key, value);
            }
        }
        return this;
    }

    public float getFloat(String key, float defaultValue) {
        if (mmkvFailed) {
            return getFloatPrefs(key, defaultValue);
        } else {
            return getFloatMmkv(key, defaultValue);
        }
    }

    public synchronized void putLongCommit(String key, long value) {
        ensurePrefs();
        if (editor != null) {
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void putStringMmkv(String key, String value) {
        if (mmkvFailed) {
            putStringCommit(key, value);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, value);
            } else {
                putStringCommit(key, value);
            }
        }
    }

    public synchronized Set<String> getStringSet(String key) {
        if (mmkvFailed) {
            return getStringSetPrefs(key);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                // A missing key yields a new empty HashSet rather than null; the preferences path
                // does the same.
                return mmkv.getStringSet(key, new HashSet<>());
            } else {
                return getStringSetPrefs(key);
            }
        }
    }

    public void putLongApply(String key, long value) {
        ensurePrefs();
        if (editor != null) {
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public final void initPrefs(Context context) {
        // Uses the given context, or else the AppContextHolder context. Nothing happens if
        // preferences already exist or if both contexts are null.
        if (preferences == null && (context != null || AppContextHolder.getInstance().getContext() != null)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context == null ? AppContextHolder.getInstance().getContext() : context);
            editor = preferences.edit();
        }
    }

    public void putBooleanApply(String key, boolean value) {
        ensurePrefs();
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public Integer getIntMmkv(String key, int defaultValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeInt(key, defaultValue);
        }
        return defaultValue;
    }

    public boolean isPrefsMissing() {
        // Stays true until setContext has stored a context, even if ensurePrefs has already built
        // preferences from the AppContextHolder context.
        return appContext == null || preferences == null || editor == null;
    }

    public void putIntMmkv(String key, int value) {
        if (mmkvFailed) {
            putIntCommit(key, value);
        } else {
            ensureMmkv();
            if (mmkv != null) {
                mmkv.encode(key, value);
            } else {
                putIntCommit(key, value);
            }
        }
    }

    public synchronized long getLongPrefs(String key, long defaultValue) {
        ensurePrefs();
        try {
            return preferences.getLong(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    public void ensurePrefs() {
        try {
            // Rebuilds both fields when either is null. Any exception is printed and leaves the
            // fields as they were.
            if (preferences == null || editor == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(appContext != null ? appContext : AppContextHolder.getInstance().getContext());
                editor = preferences.edit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final Integer getIntMmkvDefault(String key) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeInt(key, 0);
        }
        return 0;
    }

    public KeyValueStore putStringSetCommit(String key, Set<String> value) {
        ensurePrefs();
        if (editor != null) {
            editor.putStringSet(key, value);
            editor.commit();
        }
        return this;
    }

    public synchronized String getStringPrefs(String key, String defaultValue) {
        ensurePrefs();
        try {
            return preferences.getString(key, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * The MMKV branch goes through putLong, which checks the flag again and falls back to commit;
     * the failed branch here uses apply.
     */
    public void putLongMmkv(String key, long value) {
        if (mmkvFailed) {
            putLongApply(key, value);
        } else {
            putLong(key, value);
        }
    }

    public final Long getLongMmkv(String key, Long defaultValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeLong(key, defaultValue.longValue());
        }
        return defaultValue;
    }

    public synchronized int getIntPrefs(String key, int defaultValue) {
        ensurePrefs();
        try {
            return preferences.getInt(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            return defaultValue;
        }
    }

    public synchronized Set<String> getStringSetPrefs(String key) {
        ensurePrefs();
        return preferences.getStringSet(key, new HashSet<>());
    }

    public final boolean getBooleanMmkv(String key, boolean defaultValue) {
        ensureMmkv();
        // When the key is absent, the default is written first, so the first read persists it. For
        // example, getBooleanMmkv("k", true) on an empty store encodes true and then decodes true.
        // If decoding throws, the default is written again and returned.
        if (mmkv != null && !mmkv.contains(key)) {
            putBooleanMmkv(key, defaultValue);
        }
        try {
            return mmkv.decodeBool(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            putBooleanMmkv(key, defaultValue);
            return defaultValue;
        }
    }

    public synchronized float getFloatPrefs(String key, float defaultValue) {
        ensurePrefs();
        return preferences.getFloat(key, defaultValue);
    }

    public synchronized boolean getBooleanPrefs(String key, boolean defaultValue) {
        ensurePrefs();
        // Works like getBooleanMmkv against preferences: a missing key gets the default committed
        // before it is read.
        if (preferences != null && !preferences.contains(key)) {
            putBooleanCommit(key, defaultValue);
        }
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (Exception ex) {
            ex.printStackTrace();
            putBooleanCommit(key, defaultValue);
            return defaultValue;
        }
    }

    public final float getFloatMmkv(String key, float defaultValue) {
        ensureMmkv();
        if (mmkv != null) {
            return mmkv.decodeFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public final String getStringMmkv(String key, String defaultValue) {
        ensureMmkv();
        if (mmkv != null) {
            // decodeString returns defaultValue when the key is absent.
            return mmkv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Serialises an object and stores it as a Base64 string in the preferences.
     *
     * @param key   key
     * @param value object to store
     */
    public void putObject(String key, Object value) {
        // The object is stored in preferences regardless of the MMKV state. The value must be
        // Serializable; otherwise writeObject throws NotSerializableException, an IOException, and
        // nothing is stored.
        ensurePrefs();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            // Base64 output is ASCII, so decoding it with the platform charset keeps the text
            // intact. getObject decodes it with the same DEFAULT flag.
            String objectValue = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            if (editor != null) {
                editor.putString(key, objectValue);
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads an object stored with {@link #putObject(String, Object)}.
     *
     * @param key key
     * @return the object, or null if missing or unreadable
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {
        // Any failure is caught as a Throwable and yields null, including bad Base64, an unknown
        // class or a corrupt stream. The cast is unchecked, so a stored object of another type is
        // only detected where the caller uses the result.
        ensurePrefs();
        if (preferences.contains(key)) {
            String objectVal = preferences.getString(key, null);
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
                bais = new ByteArrayInputStream(buffer);
                ois = new ObjectInputStream(bais);
                return (T) ois.readObject();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** Whether MMKV is initialised in this process. */
    public static boolean isReady(Context context) {
        // Reports only whether initMmkv has succeeded in this process.
        return mmkvInitialized;
    }

    /**
     * Alias that keeps the caller's default, unlike getInt(String), which always defaults to 0.
     */
    public int getInt(String key, int defaultValue) {
        return getIntWithDefault(key, defaultValue);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }
}
