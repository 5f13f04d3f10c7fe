package com.syvitia.android.ad.model;

import java.util.ArrayList;

/**
 * One ad unit in the ad config answer (/adv/v2/nextreqlist). priority 1 puts the self-served unit
 * first; is_allow_switch 1 lets the waterfall move between self-served and network units.
 */
public class AdUnitItem {
    private int unitId;
    private int type;
    private String name;
    private String ad_app_id;
    private String app_feature;
    private int is_backup;
    private int is_preload;
    private int priority;
    private int is_allow_switch;
    private String thirdAdSource;
    private ArrayList<ThirdAdInfo> thirdAdInfo;

    public int getUnitId() {
        return unitId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public int getIs_backup() {
        return is_backup;
    }

    public int getIs_preload() {
        return is_preload;
    }

    public int getPriority() {
        return priority;
    }

    public int getIs_allow_switch() {
        return is_allow_switch;
    }

    public String getThirdAdSource() {
        return thirdAdSource;
    }

    public ArrayList<ThirdAdInfo> getThirdAdInfo() {
        return thirdAdInfo;
    }
}
