/*
 * A mutable bean for one unit's stored config. Domain, ad app id and the backup and preload flags
 * can be set, but this class gives them no getters. Name, type, priority, app feature, third ad
 * source and the waterfall can be read back.
 */
package com.syvitia.android.ad.model;

import java.util.ArrayList;

/**
 * A unit's stored config: its kind, name and the waterfall of units (thirdAdInfo, in sort order).
 */
public class AdUnitConfig {
    private String domain;
    private String adAppId;
    private String appFeature;
    private int isBackup;
    private int isPreload;
    private String name;
    private int type;
    private int priority;
    private String thirdAdSource;
    private ArrayList<AdUnit> thirdAdInfo;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    /**
     * Read as getApp_feature but written through setAppFeature, and both use the appFeature field.
     */
    public String getApp_feature() {
        return appFeature;
    }

    public void setAppFeature(String appFeature) {
        this.appFeature = appFeature;
    }

    public void setIsBackup(int isBackup) {
        this.isBackup = isBackup;
    }

    public void setIsPreload(int isPreload) {
        this.isPreload = isPreload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * This class has no setter for priority, so a new instance reads 0.
     */
    public int getPriority() {
        return priority;
    }

    public String getThirdAdSource() {
        return thirdAdSource;
    }

    public void setThirdAdSource(String thirdAdSource) {
        this.thirdAdSource = thirdAdSource;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this config; it is null until
     * setThirdAdInfo is called.
     */
    public ArrayList<AdUnit> getThirdAdInfo() {
        return thirdAdInfo;
    }

    public void setThirdAdInfo(ArrayList<AdUnit> thirdAdInfo) {
        this.thirdAdInfo = thirdAdInfo;
    }
}
