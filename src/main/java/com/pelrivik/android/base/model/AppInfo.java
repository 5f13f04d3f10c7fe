/*
 * A mutable record for one scan entry, filled through setters. The icon, label and ApplicationInfo
 * describe the app. cacheSize is a running total that addCacheSize grows per item found. cachePath
 * and cachePathList hold folder locations, and sysCacheList holds the per-app SystemCache items
 * that make up the combined entry. getExternalPath builds its default on each call from the
 * current packageName.
 */
package com.pelrivik.android.base.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.pelrivik.android.base.common.Constants;

import java.util.List;

/**
 * An installed app as the junk scan sees it. type 0 is the combined system-cache entry, 1 an app
 * with cache folders. The external path defaults to Android/data/&lt;package&gt; on shared storage.
 */
public class AppInfo {
    private String name;
    private String packageName = ""; // the system-cache entry has none; the usage report keys every entry by it
    private ApplicationInfo applicationInfo;
    private Drawable drawable;
    private int type;
    /**
     * setCacheSize replaces the total, while addCacheSize adds to it.
     */
    private long cacheSize;
    private String cachePath;
    private List<String> cachePathList;
    private List<SystemCache> sysCacheList;
    private String externalPath;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public ApplicationInfo getApplicationInfo() { return applicationInfo; }
    public void setApplicationInfo(ApplicationInfo applicationInfo) { this.applicationInfo = applicationInfo; }
    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getCacheSize() { return cacheSize; }
    public void setCacheSize(long cacheSize) { this.cacheSize = cacheSize; }
    /**
     * E.g. from 0, adding 1024 and then 2048 gives 3072; a long total has room far beyond int
     * range.
     */
    public void addCacheSize(long size) { this.cacheSize += size; }
    public String getCachePath() { return cachePath; }
    public void setCachePath(String cachePath) { this.cachePath = cachePath; }
    public List<String> getCachePathList() { return cachePathList; }
    public void setCachePathList(List<String> cachePathList) { this.cachePathList = cachePathList; }
    public List<SystemCache> getSysCacheList() { return sysCacheList; }
    public void setSysCacheList(List<SystemCache> sysCacheList) { this.sysCacheList = sysCacheList; }

    public String getExternalPath() {
        // An explicit path wins; otherwise the path is built on every call, so a later
        // setPackageName changes it, and setting null returns to the default.
        return externalPath != null ? externalPath : Constants.EXTERNAL_STORAGE_PATH + "/Android/data/" + packageName;
    }

    public void setExternalPath(String externalPath) { this.externalPath = externalPath; }
}
