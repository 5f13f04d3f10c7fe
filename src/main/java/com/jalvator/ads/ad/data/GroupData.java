/*
 * Plain bean for one group of a placement rule: an id, an AdGroupSetting with the try-layer
 * switches and thresholds, and the list of ad instances. Both classes hold only getters and
 * setters, so adList keeps the order it was set with. Any meaning of the values is left to the
 * code that reads them.
 */
package com.jalvator.ads.ad.data;

import java.util.List;

/**
 * One group (layer set) of a placement rule: its settings and its instances in waterfall order.
 */
public class GroupData {

    /**
     * The id as an integer; 0 until it is set.
     */
    private int groupId;
    /**
     * Null until set; the nested class below holds the group's try-layer values.
     */
    private AdGroupSetting adGroupSetting;
    /**
     * The instances as OptAdInfoInner objects; the getter returns the stored list itself.
     */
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

    /** Try-layer settings of a group. */
    public static class AdGroupSetting {
        /**
         * The switches are kept as ints rather than booleans, and both are 0 until set.
         */
        private int tryLayerEnable;
        private int enableDetection;
        /**
         * Layer indices as a list of integers, null until set.
         */
        private List<Integer> tryLayerIndices;
        /**
         * Three integer thresholds with no range checks here, each 0 until set.
         */
        private int demoteThreshold;
        private int promoteThreshold;
        private int requestThreshold;

        public int getTryLayerEnable() {
            return tryLayerEnable;
        }

        public void setTryLayerEnable(int tryLayerEnable) {
            this.tryLayerEnable = tryLayerEnable;
        }

        public int getEnableDetection() {
            return enableDetection;
        }

        public void setEnableDetection(int enableDetection) {
            this.enableDetection = enableDetection;
        }

        public List<Integer> getTryLayerIndices() {
            return tryLayerIndices;
        }

        public void setTryLayerIndices(List<Integer> tryLayerIndices) {
            this.tryLayerIndices = tryLayerIndices;
        }

        public int getDemoteThreshold() {
            return demoteThreshold;
        }

        public void setDemoteThreshold(int demoteThreshold) {
            this.demoteThreshold = demoteThreshold;
        }

        public int getPromoteThreshold() {
            return promoteThreshold;
        }

        public void setPromoteThreshold(int promoteThreshold) {
            this.promoteThreshold = promoteThreshold;
        }

        public int getRequestThreshold() {
            return requestThreshold;
        }

        public void setRequestThreshold(int requestThreshold) {
            this.requestThreshold = requestThreshold;
        }
    }
}
