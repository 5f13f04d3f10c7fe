/*
 * Describes one picture or video, including its store id, path and mime type, and carries it
 * between components as a Parcelable. The path-only constructors fill in what a path can give: the
 * file name and, when no type is passed, a type guessed from the extension, with the numbers left
 * at 0 and duration at -1. isImage and isVideo read only the mime type, and equality looks only at
 * the path.
 */
package com.cylerix.android.safebox.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.URLConnection;

/**
 * A picture or video row from the device's media store (or a file given by path). selected is the
 * in-memory pick state of the selector screens and is not parcelled.
 */
public class Media implements Parcelable {
    private long id;
    private String path;
    private long dateAdded;
    private String name;
    private String mimeType;
    private long size;
    private long duration;
    /**
     * This field is public and is not written to the parcel, so a Media rebuilt from a Parcel
     * starts unselected.
     */
    public boolean selected;

    public Media(String path) {
        this(path, null);
    }

    public Media(String path, String mimeType) {
        // A bare path gives no store id, date or size, so these are 0, and the duration is -1.
        this(0L, path, 0L, path == null ? null : new File(path).getName(), mimeType, 0L, -1L);
    }

    public Media(long id, String path, long dateAdded, String name, String mimeType, long size, long duration) {
        this.id = id;
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        // An explicit type is used as given. Without one, the type is guessed from the extension:
        // for example, /sdcard/a.jpg gives image/jpeg. An unknown extension leaves the type null,
        // which makes isImage and isVideo false.
        this.mimeType = mimeType != null || path == null ? mimeType : URLConnection.guessContentTypeFromName(path);
        this.size = size;
        this.duration = duration;
    }

    protected Media(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them, relying on Java's
        // left-to-right argument evaluation. A null mime type with a path set is guessed again
        // here.
        this(in.readLong(), in.readString(), in.readLong(), in.readString(), in.readString(), in.readLong(), in.readLong());
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** The mime type, which the lock step passes on to the media scanner. */
    public String getMediaInfo() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object o) {
        // Two Media with the same path are equal whatever their ids or types; a null path never
        // equals anything.
        return o instanceof Media && path != null && path.equals(((Media) o).path);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, which keeps the hash consistent with equals, since equals also
        // uses only the path.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; selected is not
        // written.
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeLong(dateAdded);
        dest.writeString(name);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
