/*
 * Holds the three parts of the remote config body. Each part starts null and stays null until set,
 * so adns, globalConfig and placements must be null-checked before use.
 */
package com.jalvator.ads.optBean.net;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.GlobalConfig;
import java.util.List;

/**
 * Body of the remote ad config: ad networks, global limits and placements.
 */
public class AdConfigData {

    private List<AdnData> adns;
    private GlobalConfig globalConfig;
    /**
     * Each AdPlacementData in this list carries its own list of rules.
     */
    private List<AdPlacementData> placements;

    public List<AdnData> getAdns() {
        return adns;
    }

    public void setAdns(List<AdnData> adns) {
        this.adns = adns;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void setGlobalConfig(GlobalConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    public List<AdPlacementData> getPlacements() {
        return placements;
    }

    public void setPlacements(List<AdPlacementData> placements) {
        this.placements = placements;
    }
}
