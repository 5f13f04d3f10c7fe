/*
 * Holds one cache folder's data behind private fields with getters and setters. Unlike TrashChild,
 * the icon is a Drawable and the selection flag is read through isSelect.
 */
package com.cylerix.android.keepsafe.data.model;

import android.graphics.drawable.Drawable;

/**
 * One cache folder under an app's junk entry (TrashChild.getDetails()).
 */
public class TrasjChildDetails {
    private String name;
    private String packageName;
    private String path;
    private long size;
    private int trashType;
    /**
     * Holds a view-layer Drawable rather than bytes. It stays null until setIcon is called.
     */
    private Drawable icon;
    private String cacheType;
    /**
     * Set on its own, apart from cacheType, so setting one of the two never fills the other.
     */
    private String cacheTypeName;
    /**
     * False until setSelect(true) is called, as a boolean field defaults to false.
     */
    private boolean select;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getTrashType() { return trashType; }
    public void setTrashType(int trashType) { this.trashType = trashType; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public String getCacheTypeName() { return cacheTypeName; }
    public void setCacheTypeName(String cacheTypeName) { this.cacheTypeName = cacheTypeName; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
