/*
 * Holds one ad-junk library row: the path to look for, its cache type, that type's display name
 * and the ad-junk type. Every field starts null and is filled through setters.
 */
package com.cylerix.android.keepsafe.data.model;

/**
 * One known ad-junk path, from the ad-junk library.
 */
public class AdsGarbageModel {
    private String path;
    private String cacheType;
    private String cacheTypeName;
    private String adsGarbageType;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public String getCacheTypeName() { return cacheTypeName; }
    public void setCacheTypeName(String cacheTypeName) { this.cacheTypeName = cacheTypeName; }
    public String getAdsGarbageType() { return adsGarbageType; }
    public void setAdsGarbageType(String adsGarbageType) { this.adsGarbageType = adsGarbageType; }
}
