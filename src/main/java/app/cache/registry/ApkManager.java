package app.cache.registry;

import app.storage.FileSizeFormatter;

/**
 * Keeps the settings the junk and APK scans measure sizes with; the first install stores the
 * formatter's defaults here.
 */
public class ApkManager {
    private static final ApkManager INSTANCE = new ApkManager();

    private FileSizeFormatter.Config config;

    /** Bytes freed by cleaning; the storage alert counts them as no longer used. */
    public long freeBytes;

    public static ApkManager getInstance() {
        return INSTANCE;
    }

    public static ApkManager getRegistry() {
        return INSTANCE;
    }

    public void setConfig(FileSizeFormatter.Config config) {
        this.config = config;
    }
}
