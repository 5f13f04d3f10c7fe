package com.jalvator.ads.ad.data;

/**
 * Try-layer settings of a waterfall group.
 */
public class AdGroupSetting {

    private int tryLayerEnable;
    private int enableDetection;
    private java.util.List<Integer> tryLayerIndices;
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

    public java.util.List<Integer> getTryLayerIndices() {
        return tryLayerIndices;
    }

    public void setTryLayerIndices(java.util.List<Integer> tryLayerIndices) {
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
