package com.cylerix.android.keepsafe.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the ad-junk group: a name, a junk type and its files.
 */
public class BaseAdModel {
    protected String name;
    protected int type = 3;
    protected long totalSize;
    protected List<TrashFile> fileList = new ArrayList<>();

    public String getName() { return name; }
    public int getType() { return type; }
    public long getTotalSize() { return totalSize; }
    public List<TrashFile> getFileList() { return fileList; }
}
