package com.syvitia.android.ad.model;

import java.util.HashMap;
import java.util.List;

/**
 * The data of the ad config answer: ad domain, report switch and rules, units and the self-served
 * backup ads per unit.
 */
public class AdsConfig {
    private String domain;
    private int is_report;
    private List<Integer> report_showad_rule;
    private List<AdUnitItem> adList;
    private HashMap<String, List<SelfAdInfo>> backuplist;

    public String getDomain() {
        return domain;
    }

    public int getIs_report() {
        return is_report;
    }

    public List<Integer> getReport_showad_rule() {
        return report_showad_rule;
    }

    public List<AdUnitItem> getAdList() {
        return adList;
    }

    public HashMap<String, List<SelfAdInfo>> getBackuplist() {
        return backuplist;
    }
}
