/*
 * Describes one APK file found on storage, with its package data, its version compared with the
 * installed copy, and whether the user selected it in a list. Identity rests on path alone: equals
 * and hashCode use only path. Two entries for the same file therefore match in sets and list
 * removals even when their other fields differ.
 */
package com.cylerix.android.keepsafe.data.model;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * An APK file found on storage. Two entries are the same file when their paths are equal.
 */
public class ApkInfo {
    private String pkgName;
    private String appName;
    private String appVersionName;
    private String fileName;
    private String path;
    private String mimeType;
    private Drawable icon;
    private boolean installed;
    private boolean selected;
    private long size;
    private long lastModified;
    /**
     * longVersionCode is the file's own version code; installedLongVersionCode is the installed
     * package's, and it stays 0 when never set.
     */
    private long longVersionCode;
    private long installedLongVersionCode;

    /**
     * Returns the same value as getPkgName; both read pkgName.
     */
    public String getPackageName() { return pkgName; }
    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getAppVersionName() { return appVersionName; }
    public void setAppVersionName(String appVersionName) { this.appVersionName = appVersionName; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
    public long getLongVersionCode() { return longVersionCode; }
    public void setLongVersionCode(long longVersionCode) { this.longVersionCode = longVersionCode; }
    public long getInstalledLongVersionCode() { return installedLongVersionCode; }
    public void setInstalledLongVersionCode(long code) { this.installedLongVersionCode = code; }

    @Override
    public boolean equals(Object o) {
        // Objects.equals treats two null paths as equal, so two entries with no path set count as
        // the same file.
        return o instanceof ApkInfo && Objects.equals(path, ((ApkInfo) o).path);
    }

    @Override
    public int hashCode() {
        // Uses only path, to stay consistent with equals; a null path hashes to 0.
        return Objects.hashCode(path);
    }
}
