package app.store;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;

import app.json.JsonUtils;
import app.device.VersionInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class KvStore {

    /**
     * Set once MMKV has finished initializing; setup runs under the class lock so only one caller
     * runs it, and a failure leaves it clear to allow a retry.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static Context appContext;

    /**
     * One-time MMKV initialization; a failed attempt clears the flag so it can be retried.
     */
    public static synchronized void initialize(Context context) {
        if (!initialized.get()) {
            appContext = VersionInfo.getAppContext(context);
            try {
                MMKV.initialize(appContext);
                initialized.set(true);
            } catch (Throwable ignore) {
                // Reset flag to allow retry on next call
                initialized.set(false);
            }
        }
    }

    /**
     * Ensure MMKV is initialized before use. If not initialized, attempt to initialize with appContext.
     */
    public static void ensureInitialized() {
        // The retry uses the context kept from the last initialize call.
        if (!initialized.get()) {
            initialize(appContext);
        }
    }

    /**
     * Like the other put methods, any failure is swallowed and the value is simply not stored.
     */
    public static void putLong(String key, long value) {
        try {
            getMmkv().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    public static void putInt(String key, int value) {
        try {
            getMmkv().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    @NonNull
    public static MMKV getMmkv() {
        ensureInitialized();
        return MMKV.defaultMMKV();
    }

    public static void putDouble(String key, double value) {
        try {
            getMmkv().encode(key, value);
        } catch (Exception ignore) {
        }
    }


    public static void putString(String key, String value) {
        try {
            getMmkv().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    /**
     * Like the other getters, any failure to read returns defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
        try {
            return getMmkv().decodeInt(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return getMmkv().decodeLong(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return getMmkv().decodeDouble(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }

    }

    public static String getString(String key, String defaultValue) {
        try {
            return getMmkv().decodeString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * A null object removes the key instead of storing JSON, so later reads see a missing key.
     */
    public static <T> void putObject(String key, T object) {
        try {
            if (object == null) {
                getMmkv().remove(key);
            } else {
                // use JsonUtils
                String json = JsonUtils.getInstance().toJson(object);
                putString(key, json);
            }
        } catch (Exception ignore) {
            // ignored
        }
    }

    /**
     * A missing key hands an empty string to the JSON parser; any exception gives null.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        try {
            String json = getString(key, "");
            return JsonUtils.getInstance().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
