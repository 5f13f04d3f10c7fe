/*
 * Stores a single long install interval in KvStore, reading 0 when unset.
 */
package app.tracking;

import app.store.KvStore;

public class InstallStore {
    public static long getInstallInterval() {
        return KvStore.getLong("key_install_interval", 0L);
    }

    public static void setInstallInterval(long interval) {
        KvStore.putLong("key_install_interval", interval);
    }

}
