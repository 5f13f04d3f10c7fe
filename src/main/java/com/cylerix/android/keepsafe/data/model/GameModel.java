package com.cylerix.android.keepsafe.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game added to the game booster: package, label, when it was added and its icon as PNG bytes.
 * A model with only a package name stands for a tile that is not a game (the "add" tile).
 */
public class GameModel implements Parcelable {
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

    protected GameModel(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        time = in.readLong();
        icon = in.createByteArray();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeByteArray(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameModel> CREATOR = new Creator<GameModel>() {
        @Override
        public GameModel createFromParcel(Parcel in) {
            return new GameModel(in);
        }

        @Override
        public GameModel[] newArray(int size) {
            return new GameModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof GameModel && packageName != null && packageName.equals(((GameModel) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
