/*
 * Carries one intruder photo's file path, name and preformatted date, and can be passed between
 * Android components as a Parcelable.
 */
package com.cylerix.android.keepsafe.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One intruder photo: the file, its display name and the date it was taken (already formatted).
 */
public class IntruderPhotoModel implements Parcelable {

    public String mFilePath;
    public String mName;
    public String mDate;

    public IntruderPhotoModel(String filePath, String name, String date) {
        mFilePath = filePath;
        mName = name;
        mDate = date;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected IntruderPhotoModel(Parcel in) {
        mFilePath = in.readString();
        mName = in.readString();
        mDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
        dest.writeString(mName);
        dest.writeString(mDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this static CREATOR to rebuild single instances and arrays of this type.
     */
    public static final Creator<IntruderPhotoModel> CREATOR = new Creator<IntruderPhotoModel>() {
        @Override
        public IntruderPhotoModel createFromParcel(Parcel in) {
            return new IntruderPhotoModel(in);
        }

        @Override
        public IntruderPhotoModel[] newArray(int size) {
            return new IntruderPhotoModel[size];
        }
    };
}
