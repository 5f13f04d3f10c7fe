/*
 * Holds one cache type's ad junk as a BaseAdModel entry, with the display name, junk type, file
 * count and a running size.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * Ad junk of one cache type.
 */
public class AdTrash extends BaseAdModel {
    private String adsGarbageType;
    private String cacheType;
    private int totalCount;

    public AdTrash(String name) {
        this.name = name;
    }

    public String getAdsGarbageType() { return adsGarbageType; }
    public void setAdsGarbageType(String adsGarbageType) { this.adsGarbageType = adsGarbageType; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }

    /**
     * Adds to the inherited total instead of replacing it, so sizes from repeated calls
     * accumulate.
     */
    public void countTotalSize(long size) {
        this.totalSize += size;
    }
}
