package com.cylerix.android.keepsafe.data.model;

import java.io.Serializable;

/**
 * A game added to the game booster: package, label, when it was added and its icon as PNG bytes.
 * A model with only a package name stands for a tile that is not a game (the "add" tile).
 */
public class GameModel implements Serializable {
    private String packageName;
    private String name;
    private long time;
    private byte[] icon;

    public GameModel(String packageName) {
        this.packageName = packageName;
    }

    public GameModel(String packageName, String name, long time, byte[] icon) {
        this.packageName = packageName;
        this.name = name;
        this.time = time;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public byte[] getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameModel && packageName != null && packageName.equals(((GameModel) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
