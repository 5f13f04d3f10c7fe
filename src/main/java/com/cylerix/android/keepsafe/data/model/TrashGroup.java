/*
 * Holds a junk group's display data, its child rows and two running byte totals. totalSize can
 * only be set or lowered through remTotalSize, while chooseSize moves both ways by deltas. The
 * label can come as text in name or as a string resource id in nameResId.
 */
package com.cylerix.android.keepsafe.data.model;

import java.util.List;

/**
 * A junk group (1 caches, 2 residual, 3 ad junk, 4 APKs, 5 RAM, 7 thumbnails, 6/8/9/10 large-file kinds,
 * 11 placeholder, 33 whitelisted caches). status: 0 none, 1 part, 2 all chosen.
 */
public class TrashGroup {
    public String name;
    public int nameResId;
    public int iconResId;
    public int type;
    public int status;
    public boolean checked;
    public boolean isExpand;
    /**
     * There is no add method for this total, so it is set once with setTotalSize and then only
     * lowered by remTotalSize.
     */
    public long totalSize;
    public long chooseSize;
    /**
     * Null until setChildList is called.
     */
    public List<TrashChild> childList;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getNameResId() { return nameResId; }
    public void setNameResId(int nameResId) { this.nameResId = nameResId; }
    public int getIconResId() { return iconResId; }
    public void setIconResId(int iconResId) { this.iconResId = iconResId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isExpand() { return isExpand; }
    public void setExpand(boolean expand) { this.isExpand = expand; }
    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public void remTotalSize(long size) { this.totalSize -= size; }
    public long getChooseSize() { return chooseSize; }
    public void setChooseSize(long chooseSize) { this.chooseSize = chooseSize; }
    /**
     * Changes the total by a delta: with chooseSize 500, addChooseSize(200) gives 700, and
     * remChooseSize(200) gives 500 again.
     */
    public void addChooseSize(long size) { this.chooseSize += size; }
    public void remChooseSize(long size) { this.chooseSize -= size; }
    public List<TrashChild> getChildList() { return childList; }
    public void setChildList(List<TrashChild> childList) { this.childList = childList; }
}
