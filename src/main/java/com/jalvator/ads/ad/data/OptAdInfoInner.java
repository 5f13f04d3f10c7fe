/*
 * Holds the configuration and price state of one waterfall instance and derives the prices used to
 * rank it. Price flows from ecpm, which setAndRestorePredictEcpm can replace with a prediction and
 * restoreEcpm can put back. getRealEcpm then swaps in the bid price for a bid instance that has a
 * bid, and the weighted getters scale by the optional weight. All fields are plain mutable state
 * with no synchronisation.
 */
package com.jalvator.ads.ad.data;

import h.a0.a.bid.BidResult;
import lib.ads.core.stat.extra.AdExtraInfo;
import sdk.ads.core.common.info.AdExtraPlatformInfo;
import java.util.Map;

/**
 * One waterfall instance of a placement rule as configured, with its price state.
 */
public class OptAdInfoInner {

    private String adId;
    private long instanceId;
    private String placementId;
    private int platformId;
    private int adType;
    private int placementAdType;
    private int placementStrategyMode;
    private int bidType;
    private int index;
    private int csListIndex;
    private int adStyle;
    private int bannerSize;
    private long adExpiredTime;
    /**
     * Configured or predicted price; setAndRestorePredictEcpm overwrites it and keeps the prior
     * value in configuredEcpm.
     */
    private double ecpm;
    private int precision;
    private double cpmValueForFloor;
    /**
     * Null means no weight, and both weighted getters then return the price unscaled.
     */
    private Double cpmValueWeights;
    /**
     * Null until a bid is set; getRealEcpm reads it only when bidType is 1.
     */
    private BidResult bidInfo;
    private AdExtraInfo adExtraInfo;
    private AdExtraPlatformInfo adExtraPlatformInfo;
    private RequestFrequencyInterval requestFrequencyInterval;
    private Map<String, Integer> requestRetryInterval;
    private ShowFrequencyInterval showFrequencyInterval;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getPlacementAdType() {
        return placementAdType;
    }

    public void setPlacementAdType(int placementAdType) {
        this.placementAdType = placementAdType;
    }

    public int getPlacementStrategyMode() {
        return placementStrategyMode;
    }

    public void setPlacementStrategyMode(int placementStrategyMode) {
        this.placementStrategyMode = placementStrategyMode;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCsListIndex() {
        return csListIndex;
    }

    public void setCsListIndex(int csListIndex) {
        this.csListIndex = csListIndex;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    public long getAdExpiredTime() {
        return adExpiredTime;
    }

    public void setAdExpiredTime(long adExpiredTime) {
        this.adExpiredTime = adExpiredTime;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public double getCpmValueForFloor() {
        return cpmValueForFloor;
    }

    public void setCpmValueForFloor(double cpmValueForFloor) {
        this.cpmValueForFloor = cpmValueForFloor;
    }

    public Double getCpmValueWeights() {
        return cpmValueWeights;
    }

    public void setCpmValueWeights(Double cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }

    public BidResult getBidInfo() {
        return bidInfo;
    }

    public void setBidInfo(BidResult bidInfo) {
        this.bidInfo = bidInfo;
    }

    public AdExtraInfo getAdExtraInfo() {
        return adExtraInfo;
    }

    public void setAdExtraInfo(AdExtraInfo adExtraInfo) {
        this.adExtraInfo = adExtraInfo;
    }

    public AdExtraPlatformInfo getAdExtraPlatformInfo() {
        return adExtraPlatformInfo;
    }

    public void setAdExtraPlatformInfo(AdExtraPlatformInfo adExtraPlatformInfo) {
        this.adExtraPlatformInfo = adExtraPlatformInfo;
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public void setRequestFrequencyInterval(RequestFrequencyInterval requestFrequencyInterval) {
        this.requestFrequencyInterval = requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public void setRequestRetryInterval(Map<String, Integer> requestRetryInterval) {
        this.requestRetryInterval = requestRetryInterval;
    }

    public ShowFrequencyInterval getShowFrequencyInterval() {
        return showFrequencyInterval;
    }

    public void setShowFrequencyInterval(ShowFrequencyInterval showFrequencyInterval) {
        this.showFrequencyInterval = showFrequencyInterval;
    }

    /** The configured or predicted eCPM; for a bid instance the bid price once there is one. */
    public double getRealEcpm() {
        // Only bid type 1 takes the bid price, and only once bidInfo is set; a bid instance with
        // no bid yet, or any other bid type, falls back to ecpm.
        if (bidType == 1 && bidInfo != null) {
            return bidInfo.getPrice();
        }
        return ecpm;
    }

    /** The real eCPM times the weight of this instance, or unchanged without a weight. */
    public double getWeightEcpm() {
        // Example: a real price of 2.0 with weight 1.5 gives 3.0; with a null weight it stays 2.0.
        double real = getRealEcpm();
        return cpmValueWeights != null ? real * cpmValueWeights : real;
    }

    /** The bid price times the weight, or 0 without a bid. */
    public double getWeightBidEcpm() {
        // Unlike getRealEcpm, this ignores bidType and looks only at bidInfo, so any instance
        // holding a bid reports that price.
        if (bidInfo == null) {
            return 0;
        }
        return cpmValueWeights != null ? bidInfo.getPrice() * cpmValueWeights : bidInfo.getPrice();
    }

    /**
     * Primitive overload: the value is boxed into the field, so after this call a weight is set
     * and scaling applies.
     */
    public void setCpmValueWeights(double cpmValueWeights) {
        this.cpmValueWeights = cpmValueWeights;
    }

    /** Sets the predicted eCPM, keeping the configured one to restore with restoreEcpm. */
    public void setAndRestorePredictEcpm(double predictEcpm) {
        // Saves the configured value only on the first prediction, so repeated predictions keep
        // the original. Example: ecpm 2.0, predict 3.0 then 4.0, restore gives 2.0.
        if (configuredEcpm == null) {
            configuredEcpm = ecpm;
        }
        ecpm = predictEcpm;
    }

    /**
     * Puts back the value saved by the first setAndRestorePredictEcpm and clears it, so the next
     * prediction saves afresh; does nothing when no prediction is in effect.
     */
    public void restoreEcpm() {
        if (configuredEcpm != null) {
            ecpm = configuredEcpm;
            configuredEcpm = null;
        }
    }

    /**
     * Non-null only while a predicted eCPM sits in ecpm; holds the value restoreEcpm puts back.
     */
    private Double configuredEcpm;
}
