package app.cache.registry;

import app.storage.FileSizeFormatter;

/**
 * Keeps the settings the junk and APK scans measure sizes with; the first install stores the
 * formatter's defaults here.
 */
public class ApkManager {
    private static final ApkManager INSTANCE = new ApkManager();

    private FileSizeFormatter.Config config;

    public static ApkManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(FileSizeFormatter.Config config) {
        this.config = config;
    }
}
