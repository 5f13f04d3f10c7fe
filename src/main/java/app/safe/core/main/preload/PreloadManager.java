package app.safe.core.main.preload;

import app.base.AppContextHolder;
import app.storage.KeyValueStore;

/** Work done once at start-up so that the first screens do not pay for it. */
public class PreloadManager {
    private static final PreloadManager INSTANCE = new PreloadManager();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    /** Opens the key-value store (MMKV) up front; when it cannot open, the store uses the preferences. */
    public void warm() {
        KeyValueStore.initMmkv(AppContextHolder.getInstance().getContext());
    }
}
