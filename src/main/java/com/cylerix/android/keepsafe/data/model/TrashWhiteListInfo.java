/*
 * Plain holder for one whitelist entry, whose private fields are reached only through getters and
 * setters.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * A whitelisted junk item. trashType follows the junk groups (1 cache, 3 ad junk, 4 APK, ...);
 * id is the stored row id.
 */
public class TrashWhiteListInfo {
    /**
     * Row id of the stored entry. It reads 0 until setId is called, because an unset long field
     * defaults to 0.
     */
    private long id;
    private String name;
    private String packageName;
    private String path;
    private String cacheType;
    private int trashType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public int getTrashType() { return trashType; }
    public void setTrashType(int trashType) { this.trashType = trashType; }
}
