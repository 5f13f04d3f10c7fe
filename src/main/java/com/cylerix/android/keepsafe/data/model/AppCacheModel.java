/*
 * Holds one cache-path library record: the owning package, the folder path, and its cache type
 * with the type's display name.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * One known cache folder of an app, from the cache-path library.
 */
public class AppCacheModel {
    private String packageName;
    private String path;
    private String cacheType;
    private String cacheTypeName;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public String getCacheTypeName() { return cacheTypeName; }
    public void setCacheTypeName(String cacheTypeName) { this.cacheTypeName = cacheTypeName; }

    /**
     * Joins package, cache type and path with single spaces, giving for example "com.example.app
     * img /cache/x". A null field prints as "null".
     */
    public String toCacheString() {
        return packageName + " " + cacheType + " " + path;
    }
}
