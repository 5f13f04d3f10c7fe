/*
 * Pairs a list of obsolete APK files with a total size that is set on its own and never recomputed
 * from the list.
 */
package com.cylerix.android.keepsafe.data.model;

import java.util.List;

/**
 * Obsolete APK files and their total size.
 */
public class ApkTrash {
    private List<ApkInfo> fileList;
    private long size;

    public List<ApkInfo> getFileList() { return fileList; }
    public void setFileList(List<ApkInfo> fileList) { this.fileList = fileList; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
