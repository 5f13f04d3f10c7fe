/*
 * A lazily built singleton that loads the level's ordinal from the store once and keeps it in
 * memory. It writes the level back only in commit, so setPushShowStyleLevel on its own changes
 * just the in-memory value.
 */
package com.cylerix.android.keepsafe.push2;

import app.storage.KeyValueStore;

/**
 * Which style a push uses (see PushNotifier.buildLevelNotification); kept in the key-value store.
 */
public class PushStyleLevelManager {

    public enum LEVEL { LOW, MEDIUM, HIGH, HIGHEST }

    private static final String KEY_LEVEL = "push_show_style_level";
    private static volatile PushStyleLevelManager instance;

    private LEVEL pushShowStyleLevel;

    /**
     * Double-checked locking on the volatile field builds the instance only once, even when
     * threads race.
     */
    public static PushStyleLevelManager getInstance() {
        if (instance == null) {
            synchronized (PushStyleLevelManager.class) {
                if (instance == null) {
                    instance = new PushStyleLevelManager();
                }
            }
        }
        return instance;
    }

    private PushStyleLevelManager() {
        int stored = KeyValueStore.getInstance().getIntWithDefault(KEY_LEVEL, LEVEL.MEDIUM.ordinal());
        LEVEL[] levels = LEVEL.values();
        // Any stored ordinal outside 0..3 falls back to MEDIUM; for example, 7 gives MEDIUM and 2
        // gives HIGH.
        pushShowStyleLevel = stored >= 0 && stored < levels.length ? levels[stored] : LEVEL.MEDIUM;
    }

    public LEVEL getPushShowStyleLevel() {
        return pushShowStyleLevel;
    }

    public void setPushShowStyleLevel(LEVEL level) {
        pushShowStyleLevel = level;
    }

    public void commit() {
        KeyValueStore.getInstance().putInt(KEY_LEVEL, pushShowStyleLevel.ordinal());
    }
}
