package com.jalvator.ads.ad.data;

/**
 * Consumption rule of a scene: the share of impressions among successful loads and the load count from which it applies.
 */
public class ConsumptionConfig {

    private double sceneImprRate;
    private int successThreshold;

    public double getSceneImprRate() {
        return sceneImprRate;
    }

    public void setSceneImprRate(double sceneImprRate) {
        this.sceneImprRate = sceneImprRate;
    }

    public int getSuccessThreshold() {
        return successThreshold;
    }

    public void setSuccessThreshold(int successThreshold) {
        this.successThreshold = successThreshold;
    }
}
