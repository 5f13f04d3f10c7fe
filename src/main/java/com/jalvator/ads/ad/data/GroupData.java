package com.jalvator.ads.ad.data;

import java.util.List;

/**
 * One group (layer set) of a placement rule: its settings and its instances in waterfall order.
 */
public class GroupData {

    private int groupId;
    private AdGroupSetting adGroupSetting;
    private List<OptAdInfoInner> adList;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public AdGroupSetting getAdGroupSetting() {
        return adGroupSetting;
    }

    public void setAdGroupSetting(AdGroupSetting adGroupSetting) {
        this.adGroupSetting = adGroupSetting;
    }

    public List<OptAdInfoInner> getAdList() {
        return adList;
    }

    public void setAdList(List<OptAdInfoInner> adList) {
        this.adList = adList;
    }
}
