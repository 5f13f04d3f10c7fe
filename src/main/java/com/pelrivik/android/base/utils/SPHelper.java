/*
 * Stores key-value settings in MMKV when it can be initialised and otherwise in the app's default
 * SharedPreferences, behind a lazily created singleton. The static mmkvDisabled flag chooses the
 * route: the put/get entry points check it and call either an MMKV path (putXxxMmkv, storeInt,
 * getXxxMmkv) or a SharedPreferences path (applyXxx, commitXxx, getXxxSp). Several MMKV write
 * paths also fall back to a synchronous commit while the mmkv handle is still null.
 * MMKV.initialize must succeed before MMKV.defaultMMKV is usable, which the constructor and
 * initMmkv arrange lazily, while ensurePreferences builds SharedPreferences and one shared editor
 * on demand.
 */
package com.pelrivik.android.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.pelrivik.android.base.BaseApp;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 对SharePreference的简单封装，提供即时commit和apply两种方式写值
 */
public class SPHelper {
    /**
     * Built once by getInstance and returned on every later call.
     */
    private static SPHelper instance;
    /**
     * 记录是否完成了mmkv的root设置
     */
    private static boolean rootReady = false;
    /**
     * 记录是否因为mmkv无法使用
     */
    public static boolean mmkvDisabled = false;

    /**
     * Root setup runs first because defaultMMKV only works after MMKV.initialize. Any Throwable is
     * swallowed so construction never fails; mmkv may then stay null, and initMmkv tries again on
     * later calls.
     */
    private SPHelper() {
        try {
            if (!rootReady) {
                initMmkvRoot(BaseApp.getInstance().getAppContext());
            }
            mmkv = MMKV.defaultMMKV();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One editor is shared by every SharedPreferences write; the commitXxx methods lock on this
     * instance, the applyXxx methods do not.
     */
    protected SharedPreferences.Editor editor;
    protected SharedPreferences preferences;
    /**
     * Static, so every caller shares the same default MMKV handle; it is null until defaultMMKV
     * succeeds.
     */
    public static MMKV mmkv;
    /**
     * Set by init; while it is null, ensurePreferences takes the BaseApp context instead.
     */
    private static Context appContext;

    /**
     * The first call constructs the instance inside the class lock; the second null check stops
     * two racing threads from both constructing it.
     */
    public static SPHelper getInstance() {
        if (instance == null) {
            synchronized (SPHelper.class) {
                if (null == instance) {
                    instance = new SPHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the handle only when it is still null. A failure sets mmkvDisabled, so from then on
     * the routing methods send reads and writes to SharedPreferences.
     */
    private void initMmkv() {
        if (null == mmkv) {
            try {
                mmkv = MMKV.defaultMMKV();
            } catch (Throwable e) {
                e.printStackTrace();
                mmkvDisabled = true;
            }
        }
    }

    /**
     * 从mmkv读取boolean值，key不存在或读取失败时写入并返回默认值
     *
     * @param key          key值
     * @param defaultValue 默认值
     */
    private boolean readBoolean(String key, boolean defaultValue) {
        // A missing key is written with the default before reading, so the key exists afterwards.
        // Example: readBoolean("k", true) on an empty store encodes true, then decodes true.
        initMmkv();
        if (!mmkv.contains(key)) {
            putBooleanMmkv(key, defaultValue);
        }
        try {
            return mmkv.decodeBool(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            putBooleanMmkv(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Call before the SharedPreferences paths so they use this context; preferences are only
     * created here if not already built.
     */
    public void init(Context context) {
        appContext = context;
        initPreferences(appContext);
    }

    /**
     * When MMKV is disabled the write goes through apply and is asynchronous; otherwise
     * putBooleanMmkv encodes it, or commits synchronously if there is no handle.
     */
    public void putBoolean(String key, boolean value) {
        if (mmkvDisabled) {
            applyBoolean(key, value);
        } else {
            putBooleanMmkv(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (mmkvDisabled) {
            applyInt(key, value);
        } else {
            storeInt(key, value);
        }
    }

    /**
     * commit blocks until the write reaches disk; the lock keeps concurrent commitXxx calls from
     * interleaving on the shared editor.
     */
    public void commitString(String key, String value) {
        synchronized (this) {
            ensurePreferences();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 将SharePreference中的成员导入到MMKV
     */
    public void importPreferences(SharedPreferences sp) {
        // Copies every entry of the given SharedPreferences into the default MMKV instance.
        initMmkv();
        mmkv.importFromSharedPreferences(sp);
    }

    public void putString(String key, String value) {
        if (mmkvDisabled) {
            applyString(key, value);
        } else {
            putStringMmkv(key, value);
        }
    }

    /**
     * apply updates the in-memory value at once and queues the disk write, so the call returns
     * without waiting.
     */
    public void applyString(String key, String value) {
        ensurePreferences();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Falls back to a synchronous SharedPreferences commit when MMKV is disabled or no handle
     * could be made. If encode throws, the trace is printed and the value is not stored.
     */
    public void putBooleanMmkv(String key, boolean value) {
        if (mmkvDisabled) {
            commitBoolean(key, value);
            return;
        }
        initMmkv();
        if (null != mmkv) {
            try {
                mmkv.encode(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            commitBoolean(key, value);
        }
    }

    public void applyInt(String key, int value) {
        ensurePreferences();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 初始化MMKV的根目录位置
     *
     * @param context
     * @return 如果mmkv无法使用，则返回true；如果mmkv可以使用则返回false
     */
    public static boolean initMmkvRoot(Context context) {
        try {
            if (!rootReady) {
                String mmkvRoot = MMKV.initialize(context);
                L.log("mmkv root: " + mmkvRoot);
                rootReady = true;
                mmkvDisabled = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            rootReady = false;
            mmkvDisabled = true;
        }
        return mmkvDisabled;
    }

    /**
     * Returns defaultValue when the key is absent from MMKV.
     */
    private String getStringMmkv(String key, String defaultValue) {
        initMmkv();
        return mmkv.decodeString(key, defaultValue);
    }

    /**
     * Same routing as putBooleanMmkv, but exceptions from encode are not caught here and reach the
     * caller.
     */
    public void storeInt(String key, final int value) {
        if (mmkvDisabled) {
            commitInt(key, value);
        } else {
            initMmkv();
            if (null != mmkv) {
                mmkv.encode(key, value);
            } else {
                commitInt(key, value);
            }
        }
    }

    public void applyLong(String key, long value) {
        ensurePreferences();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * The disabled path uses asynchronous apply; putLongMmkv commits synchronously when it has to
     * fall back.
     */
    public void putLong(String key, long value) {
        if (mmkvDisabled) {
            applyLong(key, value);
        } else {
            putLongMmkv(key, value);
        }
    }

    /**
     * The two stores are not merged: a value written while the flag had the other setting is not
     * found here.
     */
    public String getString(String key, String defaultValue) {
        if (mmkvDisabled) {
            return getStringSp(key, defaultValue);
        } else {
            return getStringMmkv(key, defaultValue);
        }
    }

    public void commitLong(String key, long value) {
        synchronized (this) {
            ensurePreferences();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * With MMKV disabled or no handle, the string is committed synchronously to SharedPreferences.
     */
    public void putStringMmkv(String key, final String value) {
        if (mmkvDisabled) {
            commitString(key, value);
        } else {
            initMmkv();
            if (null != mmkv) {
                mmkv.encode(key, value);
            } else {
                commitString(key, value);
            }
        }
    }

    public void applyBoolean(String key, boolean value) {
        ensurePreferences();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The early return skips initMmkv entirely once MMKV is known to be disabled.
     */
    public void putLongMmkv(String key, final long value) {
        if (mmkvDisabled) {
            commitLong(key, value);
            return;
        }
        initMmkv();
        if (null != mmkv) {
            mmkv.encode(key, value);
        } else {
            commitLong(key, value);
        }
    }

    public void commitBoolean(String key, boolean value) {
        synchronized (this) {
            ensurePreferences();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Reads only the currently active store and returns defaultValue if the key is missing there.
     */
    public long getLong(String key, long defaultValue) {
        if (mmkvDisabled) {
            return getLongSp(key, defaultValue);
        } else {
            return getLongMmkv(key, defaultValue);
        }
    }

    /**
     * An absent key yields a new empty HashSet rather than null; the whole read runs under the
     * instance lock.
     */
    public Set<String> getStringSet(String key) {
        synchronized (this) {
            if (mmkvDisabled) {
                return getStringSetSp(key);
            } else {
                initMmkv();
                if (null != mmkv) {
                    return mmkv.getStringSet(key, new HashSet<String>());
                } else {
                    return getStringSetSp(key);
                }
            }
        }
    }

    /**
     * getIntMmkv returns a boxed Integer, which is unboxed here.
     */
    public int getInt(String key, int defaultValue) {
        if (mmkvDisabled) {
            return getIntSp(key, defaultValue);
        } else {
            return getIntMmkv(key, defaultValue);
        }
    }

    public void commitInt(String key, int value) {
        synchronized (this) {
            ensurePreferences();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Removes the key from SharedPreferences only, whatever mmkvDisabled says, and waits for the
     * commit.
     */
    public void removeCommit(String key) {
        synchronized (this) {
            ensurePreferences();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds a non-String value; that
     * case, like any other exception, yields defaultValue.
     */
    public String getStringSp(String key, String defaultValue) {
        synchronized (this) {
            ensurePreferences();
            try {
                return preferences.getString(key, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Returns this so calls can be chained; both paths end with the set stored in the active
     * store.
     */
    public SPHelper putStringSet(String key, Set<String> value) {
        if (mmkvDisabled) {
            return putStringSetSp(key, value);
        } else {
            initMmkv();
            if (null != mmkv) {
                mmkv.putStringSet(key, value);
            } else {
                return putStringSetSp(key, value);
            }
            return this;
        }
    }

    /**
     * A stored value of another type makes getLong throw; the trace is printed and defaultValue
     * returned.
     */
    public long getLongSp(String key, long defaultValue) {
        synchronized (this) {
            ensurePreferences();
            try {
                return preferences.getLong(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
    }

    /**
     * Deletes from the active store only, so a copy left in the other store survives.
     */
    public void remove(String key) {
        if (mmkvDisabled) {
            ensurePreferences();
            editor.remove(key);
            editor.commit();
        } else {
            initMmkv();
            mmkv.removeValueForKey(key);
        }
    }

    public Integer getIntMmkv(String key, int defaultValue) {
        initMmkv();
        return mmkv.decodeInt(key, defaultValue);
    }

    /**
     * Reads a boolean from SharedPreferences, returning defaultValue when the stored value has
     * another type.
     */
    public boolean getBooleanSp(String key, boolean defaultValue) {
        synchronized (this) {
            ensurePreferences();
            // For a missing key the default is handed to putBooleanMmkv; with mmkvDisabled set it
            // commits through commitBoolean, which re-enters this lock, allowed because Java
            // monitors are reentrant.
            if (!preferences.contains(key)) {
                putBooleanMmkv(key, defaultValue);
            }
            try {
                return preferences.getBoolean(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
    }

    private Long getLongMmkv(String key, Long defaultValue) {
        initMmkv();
        return mmkv.decodeLong(key, defaultValue);
    }


    /**
     * Runs only while preferences is null; an explicit context wins over the BaseApp one, and the
     * first load logs every stored entry.
     */
    private void initPreferences(Context context) {
        if (preferences == null && (context != null || BaseApp.getInstance().getAppContext() != null)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context == null ? BaseApp.getInstance().getAppContext() : context);
            L.logf("sp第一次初始化:" + preferences.getAll());
            editor = preferences.edit();
        }
    }

    /**
     * Rebuilds both preferences and editor if either is null. Exceptions are printed and
     * swallowed, so the fields can still be null when it returns.
     */
    protected void ensurePreferences() {
        try {
            if (preferences == null || editor == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(appContext == null ? BaseApp.getInstance().getAppContext() : appContext);
                editor = preferences.edit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putStringSet exists only from API 11, hence the annotation; the write is committed
     * synchronously.
     */
    @TargetApi(11)
    public SPHelper putStringSetSp(String key, Set<String> value) {
        ensurePreferences();
        editor.putStringSet(key, value);
        editor.commit();
        return this;
    }

    /**
     * 存储自定义对象
     */
    public void putObject(String key, Object object) {
        // The object must be Serializable; otherwise writeObject throws NotSerializableException,
        // an IOException, which is caught and nothing is stored. The Base64 text always goes to
        // SharedPreferences, even while MMKV is active.
        ensurePreferences();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            String result = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, result);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取自定义对象
     */
    public <T> T getObject(String key, Class<T> tClass) {
        // Returns null when the key is absent or when anything fails, such as bad Base64 or an
        // unknown class. The cast is unchecked, so a wrong type shows up as ClassCastException
        // where the caller assigns the result.
        ensurePreferences();
        if (preferences.contains(key)) {
            String result = preferences.getString(key, null);
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                byte[] base64bytes = Base64.decode(result, Base64.DEFAULT);
                bais = new ByteArrayInputStream(base64bytes);
                ois = new ObjectInputStream(bais);
                T t = (T) ois.readObject();
                return t;

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null)
                        bais.close();
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * initMmkv runs first because a failure there sets mmkvDisabled, which switches this same call
     * to the SharedPreferences reader. Either branch stores the default when the key is missing.
     */
    public boolean checkFlag(String key, boolean defaultValue) {
        initMmkv();
        return mmkvDisabled ? getBooleanSp(key, defaultValue) : readBoolean(key, defaultValue);
    }

    /**
     * Returns a new empty set when the key is absent, so callers get an empty set rather than
     * null.
     */
    public Set<String> getStringSetSp(String key) {
        synchronized (this) {
            ensurePreferences();
            return preferences.getStringSet(key, new HashSet<String>());
        }
    }

    /**
     * A non-int value under the key makes getInt throw; the default is returned instead.
     */
    public int getIntSp(String key, int defaultValue) {
        synchronized (this) {
            ensurePreferences();
            try {
                return preferences.getInt(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
    }

}
