/*
 * Keeps the residual folders as a list of TrashFile and sums their sizes on demand.
 */
package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders left behind by uninstalled apps.
 */
public class UninstallResidual {
    private List<TrashFile> fileList = new ArrayList<>();

    public List<TrashFile> getFileList() { return fileList; }
    public void setFileList(List<TrashFile> fileList) { this.fileList = fileList; }

    /**
     * Re-adds every entry's size on each call, so the result follows changes to the list. An empty
     * list gives 0.
     */
    public long getTotalSize() {
        long size = 0;
        for (TrashFile file : fileList) {
            size += file.size;
        }
        return size;
    }
}
