/*
 * A plain mutable record of one app's name, package, icon, ApplicationInfo and cache size, with
 * getters and setters only and no checks. AppInfo.sysCacheList holds these items.
 */
package com.pelrivik.android.base.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * System cache size of one installed app, as the package manager reports it.
 */
public class SystemCache {
    private String name;
    private String packageName;
    /**
     * Zero until set; only setCacheSize changes it, since this class has no adder like
     * AppInfo.addCacheSize.
     */
    private long cacheSize;
    private ApplicationInfo applicationInfo;
    private Drawable drawable;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public long getCacheSize() { return cacheSize; }
    public void setCacheSize(long cacheSize) { this.cacheSize = cacheSize; }
    public ApplicationInfo getApplicationInfo() { return applicationInfo; }
    public void setApplicationInfo(ApplicationInfo applicationInfo) { this.applicationInfo = applicationInfo; }
    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
}
