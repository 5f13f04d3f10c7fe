/*
 * Holds one junk row's data as public fields that also have getters and setters, so callers may
 * use either. The selected byte total lives in chooseSize, which addChooseSize and remChooseSize
 * move by a delta rather than overwrite. Neither list field has an initialiser, so fileList and
 * details stay null until set.
 */
package com.cylerix.android.keepsafe.data.model;

import java.util.List;

/**
 * One row of a junk group: an app's cache, an APK, a residual folder or an ad-junk type.
 * status: 0 none, 1 some details chosen, 2 all chosen. trashType follows the group types.
 */
public class TrashChild {
    public String name;
    public String packageName;
    public String path;
    public long size;
    /**
     * Bytes of this row now chosen. Nothing here keeps it within 0..size, so each addChooseSize
     * must be paired with the remChooseSize of the same amount.
     */
    public long chooseSize;
    public int trashType;
    public int status;
    public boolean isSelect;
    /**
     * The icon is kept as raw bytes, unlike TrasjChildDetails, which keeps a Drawable.
     */
    public byte[] icon;
    public String cacheType;
    public String adsGarbageType;
    public int totalCount;
    public ApkInfo apkInfo;
    /**
     * Null until setFileList is called, since the field has no initialiser.
     */
    public List<String> fileList;
    /**
     * Null until setDetails is called; each entry is one cache folder of this row.
     */
    public List<TrasjChildDetails> details;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getChooseSize() { return chooseSize; }
    public void setChooseSize(long chooseSize) { this.chooseSize = chooseSize; }
    /**
     * Adds to the current value instead of replacing it: with chooseSize 100, addChooseSize(40)
     * gives 140, and a later remChooseSize(40) gives 100 again.
     */
    public void addChooseSize(long size) { this.chooseSize += size; }
    public void remChooseSize(long size) { this.chooseSize -= size; }
    public int getTrashType() { return trashType; }
    public void setTrashType(int trashType) { this.trashType = trashType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isSelect() { return isSelect; }
    public void setSelect(boolean select) { this.isSelect = select; }
    public byte[] getIcon() { return icon; }
    public void setIcon(byte[] icon) { this.icon = icon; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public String getAdsGarbageType() { return adsGarbageType; }
    public void setAdsGarbageType(String adsGarbageType) { this.adsGarbageType = adsGarbageType; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public ApkInfo getApkInfo() { return apkInfo; }
    public void setApkInfo(ApkInfo apkInfo) { this.apkInfo = apkInfo; }
    public List<String> getFileList() { return fileList; }
    public void setFileList(List<String> fileList) { this.fileList = fileList; }
    public List<TrasjChildDetails> getDetails() { return details; }
    public void setDetails(List<TrasjChildDetails> details) { this.details = details; }
}
