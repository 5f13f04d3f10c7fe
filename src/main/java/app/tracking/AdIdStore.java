/*
 * Reads and writes the stored ad id and its paired uuid in KvStore, with an empty string as the
 * default when absent.
 */
package app.tracking;

import app.store.KvStore;

public class AdIdStore {
    public static String getAdId() {
        return KvStore.getString("key_ad_id", "");
    }

    public static String getUuidForAdId() {
        return KvStore.getString("key_uuid_for_ad_id", "");
    }

    public static void setAdId(String adId) {
        KvStore.putString("key_ad_id", adId);
    }

    public static void setUuidForAdId(String uuid) {
        KvStore.putString("key_uuid_for_ad_id", uuid);
    }
}
