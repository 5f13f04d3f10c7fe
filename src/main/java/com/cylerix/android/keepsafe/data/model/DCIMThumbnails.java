package com.cylerix.android.keepsafe.data.model;

/**
 * The DCIM thumbnail folder, when a scan found one.
 */
public class DCIMThumbnails {
    private TrashFile file;

    public TrashFile getFile() { return file; }
    public void setFile(TrashFile file) { this.file = file; }

    public long getTotalSize() {
        return file == null ? 0 : file.size;
    }
}
