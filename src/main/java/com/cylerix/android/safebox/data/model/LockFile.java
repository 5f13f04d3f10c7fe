/*
 * Holds one record of a moved file: its old and new paths, file name, two timestamps, a type code,
 * a day count and a location, plus a checked flag. The nine persisted fields match the LOCK_FILE
 * columns, which LockFileDao fills through the full constructor and the setters. Objects travel
 * between Android components as a Parcelable, and equality and hashing use newPath alone.
 */
package com.cylerix.android.safebox.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LockFile implements Parcelable {
    private Long id;
    private String oldPath;
    private String newPath;
    private String fileName;
    private Long time;
    private Integer type;
    /**
     * checked is not a database column; it lives in memory and is carried only through parcels.
     */
    private boolean checked;
    private Long deleteTime;
    /**
     * Primitive, so it starts at 0 and can never be null, unlike the boxed fields around it.
     */
    private int lastDay;

    private String location;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }


    public int getLastDay() {
        return lastDay;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof LockFile) {
            if (newPath.equals(((LockFile) obj).newPath)) {
                return true;
            }
        }
        return false;
    }

    public String getLocation() {
        return location;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects always share a hash
        // code.
        return newPath.hashCode();
    }

    public Long getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Sets only four fields; id stays null, so LockFileDao.hasKey reports false for the object
     * until it is inserted.
     */
    public LockFile(String newPath, Long deleteTime, Integer type, int lastDay) {
        this.newPath = newPath;
        this.deleteTime = deleteTime;
        this.type = type;
        this.lastDay = lastDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no null long or int, so each boxed field is written after a flag byte: 0 for
        // null, 1 for present. For example, a null time writes a single 0 byte, while a time of 5
        // writes 1 and then the long 5.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // writeString accepts null, so the String fields need no flag byte.
        dest.writeString(this.oldPath);
        dest.writeString(this.newPath);
        dest.writeString(this.fileName);
        if (time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(time);
        }
        if (type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(type);
        }
        // checked takes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.checked ? 1 : 0));
        if (deleteTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(deleteTime);
        }
        dest.writeInt(this.lastDay);
        dest.writeString(this.location);
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public Long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }

    protected LockFile(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; reading any item out of place would
        // shift every field after it.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.oldPath = in.readString();
        this.newPath = in.readString();
        this.fileName = in.readString();
        if (in.readByte() == 0) {
            this.time = null;
        } else {
            this.time = in.readLong();
        }
        if (in.readByte() == 0) {
            this.type = null;
        } else {
            this.type = in.readInt();
        }
        // Any nonzero byte reads as true.
        this.checked = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.deleteTime = null;
        } else {
            this.deleteTime = in.readLong();
        }
        this.lastDay = in.readInt();
        this.location = in.readString();
    }

    /**
     * Lets Parcel and Intent extras rebuild single LockFile objects and arrays of them.
     */
    public static final Parcelable.Creator<LockFile> CREATOR = new Parcelable.Creator<LockFile>() {
        @Override
        public LockFile createFromParcel(Parcel source) {
            return new LockFile(source);
        }

        @Override
        public LockFile[] newArray(int size) {
            return new LockFile[size];
        }
    };

    public void setLastDay(int lastDay) {
        this.lastDay = lastDay;
    }


    /**
     * Parameters are in column order; LockFileDao.readEntity passes one cursor value per column.
     */
    public LockFile(Long id, String oldPath, String newPath, String fileName, Long time, Integer type, Long deleteTime,
            int lastDay, String location) {
        this.id = id;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.fileName = fileName;
        this.time = time;
        this.type = type;
        this.deleteTime = deleteTime;
        this.lastDay = lastDay;
        this.location = location;
    }

    /**
     * Every field starts as null, false or 0, and the caller fills them in through the setters.
     */
    public LockFile() {
    }
}
