/*
 * Caches API level, app version, system version and SDK version in KvStore under fixed keys. Reads
 * return 0 or an empty string when a value is absent.
 */
package app.tracking;

import app.store.KvStore;

/**
 * Device and version information cached in KvStore.
 */
public class DeviceStore {

    public static int getApiLevel() {
        // 0 means the level was never stored or the read threw.
        return KvStore.getInt("key_api_level", 0);
    }

    public static String getAppVersion() {
        return KvStore.getString("key_app_version", "");
    }

    public static void setSystemVersion(String version) {
        KvStore.putString("key_system_version", version);
    }

    public static String getSystemVersion() {
        return KvStore.getString("key_system_version", "");
    }

    public static void setApiLevel(int apiLevel) {
        KvStore.putInt("key_api_level", apiLevel);
    }

    public static void setSdkVersion(String sdkVersion) {
        KvStore.putString("key_sdk_version", sdkVersion);
    }

    public static String getSdkVersion() {
        return KvStore.getString("key_sdk_version", "");
    }

    public static void setAppVersion(String name) {
        KvStore.putString("key_app_version", name);
    }
}
