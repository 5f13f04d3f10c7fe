/*
 * Carries an app's icon bytes, name and package name, and implements Parcelable so instances can
 * cross Android Parcel boundaries. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order: icon, then name, then package.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopAppInfo implements Parcelable {
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public byte[] appIcon;
    public String appName;
    public String packageName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.appIcon);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
    }

    public TopAppInfo() {
    }

    protected TopAppInfo(Parcel in) {
        this.appIcon = in.createByteArray();
        this.appName = in.readString();
        this.packageName = in.readString();
    }

    /**
     * Must stay a public static field named CREATOR, the name Android looks up to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<TopAppInfo> CREATOR = new Parcelable.Creator<TopAppInfo>() {
        @Override
        public TopAppInfo createFromParcel(Parcel source) {
            return new TopAppInfo(source);
        }

        @Override
        public TopAppInfo[] newArray(int size) {
            return new TopAppInfo[size];
        }
    };

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        // Zero reports that no file descriptors are written into the parcel.
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }
}
