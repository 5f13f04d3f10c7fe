/*
 * Represents one shopping app for the booster grid and travels between components as a Parcelable.
 * equals and hashCode use only the package name, so the add tile and a full entry with the same
 * package match each other.
 */
package com.cylerix.android.keepsafe.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shopping app known to the shopping booster: package, label, icon as PNG bytes, and whether the
 * user put it on the booster grid (on). A model with only a package name stands for the "add" tile.
 */
public class ShoppingModel implements Parcelable {
    private String packageName;
    private String name;
    private byte[] icon;
    public boolean on;

    public ShoppingModel(String packageName) {
        this.packageName = packageName;
    }

    public ShoppingModel(String packageName, String name, byte[] icon, boolean on) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.on = on;
    }

    protected ShoppingModel(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        icon = in.createByteArray();
        // Reads on back from the byte writeToParcel writes, 1 for true and 0 for false; fields
        // must be read in the order they were written.
        on = in.readByte() != 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public byte[] getIcon() {
        return icon;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeByteArray(icon);
        dest.writeByte((byte) (on ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this CREATOR to rebuild single models and arrays of them.
     */
    public static final Creator<ShoppingModel> CREATOR = new Creator<ShoppingModel>() {
        @Override
        public ShoppingModel createFromParcel(Parcel in) {
            return new ShoppingModel(in);
        }

        @Override
        public ShoppingModel[] newArray(int size) {
            return new ShoppingModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // A model with a null package never equals anything, not even another model with a null
        // package or itself.
        return o instanceof ShoppingModel && packageName != null && packageName.equals(((ShoppingModel) o).packageName);
    }

    @Override
    public int hashCode() {
        // A null package hashes to 0, which stays consistent with equals.
        return packageName == null ? 0 : packageName.hashCode();
    }
}
