package com.cylerix.android.keepsafe.data.model;

/**
 * One junk path found by a scan and its size in bytes (the size a scan reports, which may be scaled).
 */
public class TrashFile {
    public String path;
    public long size;

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
